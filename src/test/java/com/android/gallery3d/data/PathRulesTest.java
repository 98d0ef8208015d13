/*
 * Checks three rules of Path and PathMatcher: equal path strings give one shared Path object, a
 * braced segment keeps whole nested paths together, and the matcher picks the exact-segment
 * pattern over a wildcard and captures the wildcard's number.
 */
package com.android.gallery3d.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The path rules that the media sources depend on. */
public class PathRulesTest {
    @Test
    public void samePathIsSameObject() {
        // The second string has no leading slash but a trailing one, yet with child 42 it must
        // yield the very same instance, hence assertSame rather than assertEquals.
        assertSame(Path.fromString("/local/image/item/42"), Path.fromString("local/image/item/").getChild(42));
    }

    @Test
    public void bracedSegmentHoldsWholePaths() {
        Path combo = Path.fromString("/combo/item/{/local/all/1,/cluster/{/local/all/2}/unified}");
        // The braces keep the nested paths as one segment, so combo, item and the braced list make
        // three.
        assertEquals(3, combo.split().length);
        // The outer braces are stripped and the suffix is cut at top-level commas only, so the
        // second path keeps its own nested braces intact.
        assertArrayEquals(new String[] {"/local/all/1", "/cluster/{/local/all/2}/unified"},
                Path.splitSequence(combo.getSuffix()));
    }

    @Test
    public void exactSegmentWinsOverWildcard() {
        PathMatcher matcher = new PathMatcher();
        matcher.add("/local/image/*", 1);
        matcher.add("/local/image/item/*", 2);
        // The four-segment path takes the pattern with value 2, and its wildcard captures 7 as
        // variable 0.
        assertEquals(2, matcher.match(Path.fromString("/local/image/item/7")));
        assertEquals(7, matcher.getIntVar(0));
        // A negative number still fills the wildcard and reads back unchanged through getIntVar.
        assertEquals(1, matcher.match(Path.fromString("/local/image/-1739773001")));
        assertEquals(-1739773001, matcher.getIntVar(0));
        // A path shorter than every pattern, or one that differs in a fixed segment, yields
        // NOT_FOUND.
        assertEquals(PathMatcher.NOT_FOUND, matcher.match(Path.fromString("/local/image")));
        assertEquals(PathMatcher.NOT_FOUND, matcher.match(Path.fromString("/local/video/3")));
    }
}
