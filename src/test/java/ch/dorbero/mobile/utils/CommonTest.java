/*
 * Checks that Common.escapeHTML turns named, decimal and hex entities into characters while
 * leaving tags, plain text and null as given, and that removeAccents strips diacritics down to
 * bare letters.
 */
package ch.dorbero.mobile.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommonTest {

    @Test
    public void escapeHTMLDecodesEntitiesAndKeepsTags() {
        assertEquals("<p>Café & co: 5 €, \"A\"</p>",
                Common.escapeHTML("<p>Caf&eacute; &amp; co: 5 &#8364;, &quot;&#x41;&quot;</p>"));
        assertEquals("21 °C", Common.escapeHTML("21 °C"));
        assertNull(Common.escapeHTML(null));
    }

    @Test
    public void removeAccentsKeepsTheBareLetters() {
        assertEquals("Zurich", Common.removeAccents("Zürich"));
        assertEquals("Geneve, Neuchatel", Common.removeAccents("Genève, Neuchâtel"));
    }
}
