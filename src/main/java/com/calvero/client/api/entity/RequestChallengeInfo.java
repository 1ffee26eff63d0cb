/*
 * Has no fields, so requestChallenge receives no data through it.
 */
package com.calvero.client.api.entity;

public class RequestChallengeInfo {
}
