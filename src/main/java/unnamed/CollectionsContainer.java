/*
 * Holds four mutable lists: attributes, extra attributes, target settings and points. They start
 * empty or take the lists passed in. The add methods append, and the getters return the stored
 * lists themselves. No field is ever left null, so callers can add or iterate without null checks.
 */
package unnamed;

import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.List;

public class CollectionsContainer {
   private List<Attribute> attributes;
   private List<Attribute> extraAttributes;
   private List<TargetSettings> targetSettings;
   private List<MutablePoint3d> points;

   public CollectionsContainer() {
      this.attributes = new ArrayList();
      this.extraAttributes = new ArrayList();
      this.targetSettings = new ArrayList();
      this.points = new ArrayList();
   }

   public CollectionsContainer(List<Attribute> attributes, List<Attribute> extraAttributes, List<TargetSettings> targetSettings, List<MutablePoint3d> points) {
      // The lists passed in are stored as given, not copied, so the caller and this container see
      // each other's changes. A null argument becomes a new empty ArrayList.
      this.attributes = attributes != null ? attributes : new ArrayList();
      this.extraAttributes = extraAttributes != null ? extraAttributes : new ArrayList();
      this.targetSettings = targetSettings != null ? targetSettings : new ArrayList();
      this.points = points != null ? points : new ArrayList();
   }

   public void addExtraAttribute(Attribute attribute) {
      this.extraAttributes.add(attribute);
   }

   public void addAttribute(Attribute attribute) {
      this.attributes.add(attribute);
   }

   public void addTargetSettings(TargetSettings settings) {
      this.targetSettings.add(settings);
   }

   public void addPoint(MutablePoint3d point) {
      this.points.add(point);
   }

   /**
    * Returns the live list, so changes made through it alter this container.
    */
   public List<TargetSettings> getTargetSettings() {
      return this.targetSettings;
   }

   public List<MutablePoint3d> getPoints() {
      return this.points;
   }

   public List<Attribute> getAttributes() {
      return this.attributes;
   }

   public List<Attribute> getExtraAttributes() {
      return this.extraAttributes;
   }
}
