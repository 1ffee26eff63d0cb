/*
 * Checks that SuffixTrieParser.parseTrie turns an encoded rule string into a map from dotted
 * domain to PublicSuffixType. It also checks that empty input gives an empty map.
 */
package com.google.thirdparty.publicsuffix;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuffixRulesTest {
    @Test
    public void rulesParseIntoReversedDomainsWithTheirTypes() {
        // A leading empty leaf adds nothing; "com" ('&') has children but no entry; ':' and ','
        // are private inner node and leaf, '!' and '?' registry ones; a '?' or ',' after a child
        // closes its parent; "uk" starts a second top-level rule.
        String rules = "?moc&.elpmaxe:.oof,?.gro??ku!.oc,,";
        // Labels in the string are reversed, so "moc" followed by "elpmaxe" yields example.com. A
        // child is joined before its parent in the dotted key.
        assertEquals(ImmutableMap.of(
                "example.com", PublicSuffixType.PRIVATE,
                "foo.example.com", PublicSuffixType.PRIVATE,
                "org.com", PublicSuffixType.REGISTRY,
                "uk", PublicSuffixType.REGISTRY,
                "co.uk", PublicSuffixType.PRIVATE), SuffixTrieParser.parseTrie(rules));
        assertEquals(ImmutableMap.of(), SuffixTrieParser.parseTrie(""));
    }
}
