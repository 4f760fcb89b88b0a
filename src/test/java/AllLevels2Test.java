/*
 * Passes only when LevelSolutions.play, given the range 21 to 40, returns an empty list.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/** Every level from 21 to 40 is finished by its recorded solution. */
public class AllLevels2Test {

    @Test
    public void levels21To40AreFinishedByTheirSolutions() {
        assertEquals(Collections.emptyList(), LevelSolutions.play(21, 40));
    }
}
