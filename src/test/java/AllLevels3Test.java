/*
 * Passes only when LevelSolutions.play, given the range 41 to 60, returns an empty list.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/** Every level from 41 to 60 is finished by its recorded solution. */
public class AllLevels3Test {

    @Test
    public void levels41To60AreFinishedByTheirSolutions() {
        assertEquals(Collections.emptyList(), LevelSolutions.play(41, 60));
    }
}
