package unnamed;

import java.util.Vector;

/**
 * The team, leader first (at most five; the callers check that).
 */
public class PetList {
   private static PetList instance;
   private Vector pets = new Vector();

   public static PetList getInstance() {
      if (instance == null) {
         instance = new PetList();
      }
      return instance;
   }

   public int size() {
      return pets.size();
   }

   public Pet get(int i) {
      return (Pet) pets.elementAt(i);
   }

   // copy is true where the caller keeps using its Pet (loading, withdrawing from storage);
   // a capture hands over a fresh one.
   public void add(Pet pet, boolean copy) {
      pets.addElement(copy ? pet.copy() : pet);
   }

   // A pet holds nothing to free, so letting one go is removing it.
   public void release(int i) {
      removeAt(i);
   }

   // The Pet itself stays intact: storage may still hold it.
   public void removeAt(int i) {
      pets.removeElementAt(i);
   }

   public void swap(int a, int b) {
      Object p = pets.elementAt(a);
      pets.setElementAt(pets.elementAt(b), a);
      pets.setElementAt(p, b);
   }
}
