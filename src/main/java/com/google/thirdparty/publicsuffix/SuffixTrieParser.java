/*
 * Decodes a compact trie string in which each segment is reversed text ending in a separator.
 * parseTrie calls doParseTrieToBuilder repeatedly, which pushes the segment onto a deque, records
 * an entry for separators that mark one, and recurses into child segments. The deque is the shared
 * path from the root to the current node: each call pushes once and pops once before it returns,
 * so siblings see the same prefix.
 */
package com.google.thirdparty.publicsuffix;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Queues;

import java.util.Deque;

/**
 * Parses the encoded public suffix data into a map from domain to suffix type.
 */
@com.google.common.annotations.GwtCompatible
final class SuffixTrieParser {
  /**
   * The separator is empty, so joined segments are concatenated directly.
   */
  private static final Joiner DIRECT_JOINER = Joiner.on("");

  /*
   * Reads one segment of the encoded data up to the next separator ('&', '?', '!', ':' or ','),
   * stores the joined, reversed domain for separators that mark an entry, and recurses into
   * child segments until a '?' or ',' closes them. Returns the number of characters consumed.
   */
  private static int doParseTrieToBuilder(Deque<CharSequence> rule, CharSequence chars, int index,
      ImmutableMap.Builder<String, PublicSuffixType> builder) {
    // It stays '\0' only when index is already at the end. If the scan ends without a separator,
    // it holds the last character read, which matches none of the cases below.
    char separator = '\0';
    int length = chars.length();
    int i = index;
    for (; i < length; i++) {
      separator = chars.charAt(i);

      if (separator == '&'
          || separator == '?'
          || separator == '!'
          || separator == ':'
          || separator == ',') {
        break;
      }
    }
    // Each segment is pushed reversed onto the head of the deque, so joining the deque from head
    // to tail puts the innermost segment first. For example, pushing "ab" and then "dc" stores
    // "ba" and "cd", which join to "cdba".
    rule.push(reverse(chars.subSequence(index, i)));
    if (separator == '!'
        || separator == '?'
        || separator == ':'
        || separator == ',') {
      // set the value for this node
      String key = DIRECT_JOINER.join(rule);
      // An empty joined key adds no entry.
      if (key.length() > 0) {
        builder.put(key, PublicSuffixType.fromCode(separator));
      }
    }

    // Steps past the separator. When the scan reaches the end without finding one, i ends one past
    // the length, and the returned count includes that step.
    i++;
    // '?' and ',' end a node with no children, while '&', '!' and ':' may be followed by child
    // segments.
    if (separator != '?' && separator != ',') {
      // check to see if there are additional child segments
      while (i < length) {
        i += doParseTrieToBuilder(rule, chars, i, builder);
        // After a child segment returns, a '?' or ',' at i closes this segment as well, so the
        // separator is consumed here and control returns to the parent.
        if (chars.charAt(i) == '?'
            || chars.charAt(i) == ',') {
          i++;
          break;
        }
      }
    }
    // Popping restores the deque to the parent's state before the parent reads its next child.
    rule.pop();
    // For example, "ba&c??" pushes "ab" and adds no entry for '&'. A child then pushes "c" and
    // stores "cab" for '?', the second '?' closes the parent, and 6 is returned.
    return i - index;
  }

  /**
   * Parses the given encoded, possibly empty suffix data into a map from domain to
   * suffix type.
   */
  static ImmutableMap<String, PublicSuffixType> parseTrie(CharSequence rules) {
    ImmutableMap.Builder<String, PublicSuffixType> builder = ImmutableMap.builder();
    int i = 0;
    int length = rules.length();
    while (i < length) {
      // Each top-level segment gets a fresh deque, so no labels carry over between roots.
      i += doParseTrieToBuilder(Queues.<CharSequence>newArrayDeque(), rules, i, builder);
    }
    return builder.build();
  }

  private static CharSequence reverse(CharSequence suffix) {
    // Returns a new reversed StringBuilder and leaves the input unchanged.
    return new StringBuilder(suffix).reverse();
  }
}
