package dranozo.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: GameActivity launched under Robolectric, its host here, with the engine
 * stand-in of stubs/, then stopped and destroyed. Prints each line that reached the engine.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() {
    Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
    GameActivityTest.engineCalls(0).forEach(call -> System.out.println("Engine: " + call));
  }
}
