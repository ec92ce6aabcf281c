package CyviRel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Alpha-beta that varies with age. */
public class AminusBModTest {

    @Test public void alphaBetaIsHighBeforeTheDropLinearInsideAndLowAfter() {
        Fit.MathMods.high = 10;
        Fit.MathMods.low = 2;
        Fit.MathMods.dropStart = 40;
        Fit.MathMods.dropEnd = 60;
        assertEquals(10, Fit.MathMods.getAlminbe(30), 1e-12);
        assertEquals(10, Fit.MathMods.getAlminbe(40), 1e-12);
        assertEquals(6, Fit.MathMods.getAlminbe(50), 1e-12);
        assertEquals(2, Fit.MathMods.getAlminbe(60), 1e-12);
        assertEquals(2, Fit.MathMods.getAlminbe(70), 1e-12);
    }
}
