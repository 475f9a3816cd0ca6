package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Rules the result pages rest on, where they went wrong. */
public class BattleRulesTest extends PhoneTest {
   /** An evolved pet takes its new species' element and body size; a species whose next form
    * the tables lack (the bee names species 11) stays as it is instead of failing. */
   @Test
   public void evolutionStaysInTheTables() throws Exception {
      newGame();
      Pet fox = new Pet(0, 0, 30, 0, 0, 1), bee = new Pet(7, 0, 48, 0, 0, 1);
      GameScreen.petList.add(fox, false);
      GameScreen.petList.add(bee, false);
      assertTrue(Formulas.tryEvolve(1));
      assertEquals(1, fox.getSpecies());
      assertEquals(GameScreen.enemyValue(1, 9), fox.getStat(7));
      assertEquals(GameScreen.enemyValue(1, 10), fox.getStat(8));
      assertFalse(Formulas.tryEvolve(2));
      assertEquals(7, bee.getSpecies());
   }
}
