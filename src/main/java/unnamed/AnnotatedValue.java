/*
 * Wraps an Entries of DisplayMode2 with an Attribute and an optional LoadOptions tag, and exposes
 * the display mode's size and plain-state queries. The value is read from the source once and kept
 * in a final field. copy, slice, normalized and withTag each build a new instance with the same
 * options, and only withTag sets a tag on the result. equals and hashCode cover the superclass
 * state, options, tag and value together.
 */
package unnamed;

import annotations2.ClassRetainedMarker;
import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.Entries;
import app.image.LoadOptions;
import app.image.LoadRequest;
import app.image.MatchMode;

import java.util.Objects;

@Deprecated
public class AnnotatedValue extends Entries<DisplayMode2> {
   @Deprecated
   @TypeUseAnnotation
   private final DisplayMode2 value;
   @TypeUseAnnotation
   private final Attribute options;
   @TypeUseMarker
   private LoadOptions tag;
   public static final int DEFAULT_LEVEL = 7;

   @Override
   public int hashCode() {
      return Objects.hash(new Object[]{super.hashCode(), this.options, this.tag, this.value});
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof AnnotatedValue) {
         AnnotatedValue that = (AnnotatedValue)other;
         if (!super.equals(that)) {
            return false;
         } else if (!CollectionUtil.equal(this.options, that.options)) {
            return false;
         } else {
            return CollectionUtil.equal(this.tag, that.tag) && CollectionUtil.equal(this.value, that.value);
         }
      } else {
         return false;
      }
   }

   public Attribute getOptions() {
      return this.options;
   }

   public AnnotatedValue(@TypeUseAnnotation Entries<DisplayMode2> source, @TypeUseAnnotation Attribute options) {
      super(source);
      // The value is captured here once, so getValue keeps returning this display mode whatever
      // happens to the source afterwards.
      this.value = source.getValue();
      this.options = options;
   }

   @Override
   public AnnotatedValue copy() {
      // The copy gets the options but leaves tag null; withTag relies on this and then sets the
      // tag on the copy.
      return new AnnotatedValue(super.copy(), this.options);
   }

   @Override
   public AnnotatedValue add(Change... changes) {
      // Unlike the copy-based methods, add changes this instance and returns it for chaining.
      super.add(changes);
      return this;
   }

   @TypeUseAnnotation
   public DisplayMode2 getCurrentValue() {
      return this.getValue();
   }

   @TypeUseAnnotation
   public DisplayMode2 getValue() {
      return this.value;
   }

   @Override
   public String toString() {
      return super.toString() + " " + this.getValue().toString();
   }

   public boolean isResolved() {
      return this.getValue().hasSizeOverride();
   }

   public boolean isNumeric() {
      return this.getValue().isMipmapMulti();
   }

   public boolean isComplete() {
      return this.getValue().hasExplicitSize();
   }

   @TypeUseAnnotation
   public String getDescription() {
      // The size description is given only when isNumeric holds, meaning the value reports
      // isMipmapMulti; otherwise the empty string is returned.
      return this.isNumeric() ? this.getValue().describeSize() : "";
   }

   /**
    * Both index accessors return a fixed -1.
    */
   public byte getStartIndex() {
      return -1;
   }

   public byte getEndIndex() {
      return -1;
   }

   public boolean isEmpty() {
      return this.getValue().isPlain();
   }

   /**
    * isAvailable gives exactly the result of isEmpty, which is whether the value is plain.
    */
   public boolean isAvailable() {
      return this.isEmpty();
   }

   @ClassRetainedMarker
   @TypeUseAnnotation
   AnnotatedValue slice(int first, int second) {
      // Builds a sized display mode and wraps it in a new Entries that shares this instance's
      // factory; the result carries no tag.
      DisplayMode2 sized = this.getValue().withSize(first, second);
      Entries entries = new Entries(this.factory, sized);
      return new AnnotatedValue(entries, this.options);
   }

   @Override
   public boolean isTagged() {
      if (this.tag != null) {
         return true;
      } else {
         return false;
      }
   }

   public AnnotatedValue withTag(@TypeUseMarker LoadOptions tag) {
      // The tag goes on a copy, so this instance keeps its own tag unchanged.
      AnnotatedValue copy = this.copy();
      copy.tag = tag;
      return copy;
   }

   @TypeUseMarker
   public LoadOptions getTag() {
      return this.tag;
   }

   public LoadRequest withContext(MatchMode mode) {
      // The request gets an untagged copy, and the tag is passed to it separately from getTag.
      return LoadRequest.of(this.copy(), mode, this.getTag());
   }

   public AnnotatedValue normalized() {
      // Strips the size with withoutSize and rewraps it the same way slice does, again without the
      // tag.
      DisplayMode2 plain = this.getValue().withoutSize();
      return new AnnotatedValue(new Entries(this.factory, plain), this.options);
   }
}
