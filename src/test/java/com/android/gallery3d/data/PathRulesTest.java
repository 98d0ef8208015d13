package com.android.gallery3d.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The path rules that the media sources depend on. */
public class PathRulesTest {
    @Test
    public void samePathIsSameObjectAndSplits() {
        Path item = Path.fromString("/local/image/item/42");
        assertSame(item, Path.fromString("local/image/item/").getChild(42));
        assertArrayEquals(new String[] {"local", "image", "item", "42"}, item.split());
        assertEquals("local", item.getPrefix());
        assertEquals("42", item.getSuffix());
        assertEquals("/local/image/item/42", item.toString());
    }

    @Test
    public void exactSegmentWinsOverWildcard() {
        PathMatcher matcher = new PathMatcher();
        matcher.add("/local/image/*", 1);
        matcher.add("/local/image/item/*", 2);
        assertEquals(2, matcher.match(Path.fromString("/local/image/item/7")));
        assertEquals(7, matcher.getIntVar(0));
        assertEquals(1, matcher.match(Path.fromString("/local/image/-1739773001")));
        assertEquals(-1739773001, matcher.getIntVar(0));
        assertEquals(PathMatcher.NOT_FOUND, matcher.match(Path.fromString("/local/image")));
        assertEquals(PathMatcher.NOT_FOUND, matcher.match(Path.fromString("/local/video/3")));
    }
}
