/*
 * Keeps candidates as keys of a concurrent map tied to a required owner. addItem stores each
 * accepted candidate with the value 0, and forEachItem hands only the keys to a consumer.
 * getTarget returns null at this level, and subclasses may override it.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class BaseTarget implements TargetProvider {
   /**
    * ConcurrentHashMap rejects null keys and values, so addItem's null check also keeps put from
    * throwing.
    */
   protected final @TypeUseAnnotation Map<Candidate, Integer> items = new ConcurrentHashMap();
   @Deprecated
   Owner2 owner;

   public Map<Candidate, Integer> getItems() {
      return this.items;
   }

   public boolean hasItems() {
      return !this.items.isEmpty();
   }

   public void removeItem(Candidate candidate) {
      this.items.remove(candidate);
   }

   public int size() {
      return this.items.size();
   }

   public void clear() {
      this.items.clear();
   }

   public BaseTarget(@TypeUseAnnotation Owner2 owner) {
      // A null owner throws NullPointerException here, before the object can be used.
      this.owner = Objects.requireNonNull(owner);
   }

   @Deprecated
   public Owner2 getOwner() {
      return this.owner;
   }

   public void forEachItem(Consumer<Candidate> consumer) {
      if (consumer != null && this.items != null) {
         this.items.keySet().forEach(consumer);
      }
   }

   public void addItem(Candidate candidate) {
      // Only candidates whose box passes BoundingBox2.isUsable are admitted; others are dropped
      // without notice. Re-adding an existing candidate resets its value to 0.
      if (candidate != null && BoundingBox2.isUsable(candidate.getBox())) {
         this.items.put(candidate, 0);
      }
   }

   @Override
   public BoundingBox2 getTarget() {
      return null;
   }
}
