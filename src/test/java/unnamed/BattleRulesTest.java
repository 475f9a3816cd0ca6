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

   /** The tables reach every level a pet can: the wolf king's cap, a pet freed from its cap past
    * level 80, and the skills picked in each mode fill their slots from the front. */
   @Test
   public void tablesCoverEveryLevel() throws Exception {
      phone();
      assertEquals(-1, Formulas.getSkillAt(8, 49, 50));
      PetList team = PetList.getInstance();
      Pet freed = new Pet(0, 0, 80, 100000, 0, 1);
      freed.setSoul(35);
      team.add(freed, false);
      assertTrue(Formulas.tryTrain(team.size() - 1));
      assertEquals(81, freed.getStat(10));
      team.removeAt(team.size() - 1);
      assertArrayEquals(new int[]{21, 17, 18}, Formulas.pickSkills(3, 20, (byte) 1, 3));
      int[] picked = Formulas.pickSkills(3, 10, (byte) 2, 2);
      assertEquals(2, picked.length);
      assertTrue(picked[0] != -1 && picked[1] != -1);
   }
}
