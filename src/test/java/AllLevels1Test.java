/*
 * Passes only when LevelSolutions.play, given the range 1 to 20, returns an empty list.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/** Every level from 1 to 20 is finished by its recorded solution. */
public class AllLevels1Test {

    @Test
    public void levels1To20AreFinishedByTheirSolutions() {
        assertEquals(Collections.emptyList(), LevelSolutions.play(1, 20));
    }
}
