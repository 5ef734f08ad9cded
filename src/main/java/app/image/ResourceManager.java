/*
 * Supplies the image-specific caches for ResourceCache: sources, image handles, text lookups and
 * textures, each registered in a field initializer so the base class's eviction reaches them. Most
 * public methods only turn their arguments into a key (LoadRequest, TextureFactory, Entries or
 * LookupKey) and end in one of the computeIfAbsent calls, so equal keys share one cached object.
 * Textures sit on top of images: ImageTexture.create asks this manager for the handle of its
 * factory's request, so a texture and a direct image lookup for the same request share one
 * ImageHandle.
 */
package app.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Texture;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import unnamed.ResourceLocator;

/**
 * Resource manager for images.
 */
public class ResourceManager extends ResourceCache
{
  /**
   * Map of image sources.
   */
  private final @TypeUseAnnotation Cache<Entries, Resource> sourceCache = register(new Cache<>(Entries.class, Resource.class));

  /**
   * Map of image handles.
   */
  private final @TypeUseAnnotation Cache<LoadRequest, ImageHandle> imageCache = register(new Cache<>(LoadRequest.class, ImageHandle.class));

  /**
   * Like the other caches it is built and registered during field initialization, which runs after
   * the ResourceCache constructor has started the scheduler.
   */
  private final @TypeUseAnnotation Cache<LookupKey, TextSource> lookupCache = register(new Cache<>(LookupKey.class, TextSource.class));

  /**
   * Map of textures.
   */
  private final @TypeUseAnnotation Cache<TextureFactory, ImageTexture> textureCache = register(new Cache<>(TextureFactory.class, ImageTexture.class));



  //
  // Constructors
  //

  protected ResourceManager(String debugLabel)
  {
    this(debugLabel, defaultTimeout, TimeUnit.MILLISECONDS);
  }

  protected ResourceManager(String label, long delay, TimeUnit unit)
  {
    super(label, delay, unit);
  }

  @Override
  public long getAvailableMemory()
  {
    // Runtime.freeMemory counts only free space in the heap already allocated, not heap the JVM
    // could still grow into, so computeExpiry can shorten expiry while the JVM is still able to
    // grow its heap.
    return Runtime.getRuntime().freeMemory();
  }

  public TextSource getLookup(@TypeUseAnnotation LookupKey key)
  {
    return getLookup(key, null);
  }

  public @TypeUseAnnotation TextSource getLookup(@TypeUseAnnotation LookupKey key, @TypeUseMarker Validator<? super String> observer)
  {
    // The TextSource is created once per key; later calls return the cached one.
    TextSource lookupObject = lookupCache.getMap().computeIfAbsent(key, lkey -> TextSource.create(this, lkey));
    if (observer != null)
      lookupObject.addObserver(observer);
    return lookupObject;
  }

  //
  // Entry (Source) methods.
  //

  public @TypeUseAnnotation ImageHandle getImage(@TypeUseAnnotation File source)
  {
    return getImageOf(LocationType.GENERIC, source.toPath());
  }

  public @TypeUseAnnotation ImageHandle getImage(@TypeUseAnnotation Path source)
  {
    return getImageOf(LocationType.GENERIC, source);
  }

  public @TypeUseAnnotation <T> ImageHandle getImageOf(@TypeUseAnnotation Factory<T> factory, @TypeUseAnnotation T source)
  {
    return getImage(new Entries<>(factory, source));
  }

  public @TypeUseAnnotation ImageHandle getImageBySource(@TypeUseAnnotation Resource EntriesImpl)
  {
    return getImage(EntriesImpl.getSource());
  }

  public @TypeUseAnnotation ImageHandle putImage(LoadRequest loadRequest, @TypeUseAnnotation BufferedImage image)
  {
    Map<LoadRequest, ImageHandle> map = imageCache.getMap();
    // Unlike obtainImage, this always builds a new in-memory handle and replaces any handle
    // already cached for the same request.
    ImageHandle handle = new RamImage(loadRequest, image, ResourceManager.this);
    map.put(loadRequest, handle);
    return handle;
  }

  public @TypeUseAnnotation Holder<BufferedImage> getImageAt(@TypeUseAnnotation LocationType locationType, @TypeUseAnnotation Path source, @TypeUseMarker LoadOptions options)
  {
    return getImageAt(locationType, source, MatchMode.ANY, options);
  }

  public @TypeUseAnnotation Holder<BufferedImage> getImageAt(@TypeUseAnnotation LocationType locationType, @TypeUseAnnotation Path source, @TypeUseAnnotation MatchMode matchMode, @TypeUseMarker LoadOptions options)
  {
    return obtainImage(LoadRequest.of(locationType, source, matchMode, options));
  }

  public @TypeUseAnnotation ImageHandle obtainImageFrom(@TypeUseAnnotation ImageHandle SourceResource, @TypeUseMarker LoadOptions options)
  {
    return obtainImageFrom(SourceResource, MatchMode.ANY, options);
  }

  public @TypeUseAnnotation ImageHandle obtainImageFrom(@TypeUseAnnotation ImageHandle sourceResource, @TypeUseAnnotation MatchMode matchMode, @TypeUseMarker LoadOptions options)
  {
    // Reuses the source handle's model but builds a new request with the given match mode and
    // options, so it can yield a different handle than the source.
    return obtainImage(LoadRequest.of(sourceResource.getSource().model, matchMode, options));
  }

  public @TypeUseAnnotation <T> ImageHandle getImage(Entries<T> entries)
  {
    return obtainImage(LoadRequest.of(entries, MatchMode.ANY, null));
  }

  public @TypeUseAnnotation ImageHandle obtainImage(@TypeUseMarker LoadRequest request)
  {
    // Creates the handle only on the first request for an equal key; observers passed to the
    // overloads below are attached to the shared handle.
    return imageCache.getMap().computeIfAbsent(request, req -> ImageHandle.create(ResourceManager.this, req));
  }

  public @TypeUseAnnotation ImageHandle obtainImage(LoadRequest request, @TypeUseMarker Validator<? super BufferedImage> observer)
  {
    ImageHandle image = obtainImage(request);
    if (observer != null)
      image.addObserver(observer);
    return image;
  }

  public @TypeUseMarker ImageHandle getOrLoadImage(@TypeUseMarker LoadRequest request, @TypeUseMarker Validator<? super BufferedImage> observer)
  {
    ImageHandle image = obtainImage(request);
    // The null check on the handle is the only difference from the two-argument obtainImage.
    if (image != null && observer != null)
      image.addObserver(observer);
    return image;
  }

  /**
   * Simply find a handler for the specified key.
   * @param key Key object for which to obtain a handler.
   * @return Handler keyed by the specified object, or null if none found.
   */
  protected @TypeUseMarker ImageHandle findImage(@TypeUseMarker LoadRequest key)
  {
    return imageCache.getMap().get(key);
  }

  public boolean hasImage(@TypeUseMarker LoadRequest request)
  {
    return findImage(request) != null;
  }

  /**
   * Get a texture for the specified image.
   * @param imageHandle Image handle for which to get a texture.
   * @return Texture bound to the specified image delegate.
   */
  public @TypeUseAnnotation ImageTexture getTextureFor(@TypeUseAnnotation ImageHandle imageHandle)
  {
    // Goes through the handle's request, so the result is the same ImageTexture as for any other
    // path that produces an equal TextureFactory.
    return getTextureByKey(imageHandle.getSource());
  }

  public @TypeUseAnnotation ImageTexture getTextureByKey(@TypeUseAnnotation LoadRequest key)
  {
    return getTexture(TextureFactory.of(key));
  }

  public @TypeUseAnnotation ImageTexture getTexture(@TypeUseAnnotation TextureFactory source)
  {
    return getTexture(source, null);
  }

  public @TypeUseAnnotation ImageTexture getTexture(@TypeUseAnnotation File source, @TypeUseMarker LoadOptions options)
  {
    return getTextureWith(LocationType.GENERIC, source.toPath(), options);
  }

  public @TypeUseAnnotation ImageTexture getTextureWith(@TypeUseAnnotation ImageHandle resource, @TypeUseMarker LoadOptions options)
  {
    return getTextureWith(resource, MatchMode.ANY, options);
  }

  public @TypeUseAnnotation ImageTexture getTextureWith(@TypeUseAnnotation ImageHandle resource, MatchMode mode, @TypeUseMarker LoadOptions options)
  {
    return getTexture(TextureFactory.of(resource.getSource().model, mode, options));
  }

  public @TypeUseAnnotation ImageTexture getTexture(@TypeUseAnnotation LocationType locationType, Path source)
  {
    return getTextureWith(locationType, source, null);
  }

  public @TypeUseAnnotation ImageTexture getTextureWith(@TypeUseAnnotation LocationType locationType, Path source, @TypeUseMarker LoadOptions options)
  {
    return getTexture(TextureFactory.of(locationType, source, options));
  }

  public @TypeUseAnnotation ImageTexture getTexture(@TypeUseAnnotation TextureFactory source, @TypeUseMarker Validator<? super Texture> observer)
  {
    // ImageTexture.create rejects a null key, and its constructor obtains the image handle from
    // this manager.
    ImageTexture texture = textureCache.getMap().computeIfAbsent(source, key -> ImageTexture.create(ResourceManager.this, key));
    if (observer != null)
      texture.addObserver(observer);
    return texture;
  }

  /**
   * Simply retrieve the source for the specified object (do not generate a new source).
   * @return Source object or null.
   */
  public <K> @TypeUseMarker Resource findSource(@TypeUseAnnotation Entries<K> request)
  {
    if (request == null) return null;
    return sourceCache.getMap().get(request);
  }

  /**
   * Get a source for the specified object, generating it if not already present.
   * @param request Object for source request.
   * @param <K> Type for argument.
   * @return Source for the specified object.
   */
  public <K> @TypeUseAnnotation Resource getSource(@TypeUseAnnotation Entries<K> request)
  {
    if (request == null) return null;
    // The composite request's own source is created and cached first and becomes the fallback.
    Resource source = sourceCache.getMap().computeIfAbsent(request, this::loadSource);
    if (!request.isComposite()) return source;
    // Each alternative is resolved recursively, and the first one that is present wins; for
    // alternatives A and B where only B is present, B's source is returned, and if neither is, the
    // composite's own source.
    return request.getAlternatives().map(this::getSource).filter(Objects::nonNull).
      filter(Holder::isPresent).findFirst().orElse(source);
  }

  private <K> Resource loadSource(Entries<K> request)
  {
    // The request's factory builds the resource from its value, with this manager passed in so the
    // new resource can draw on the same caches.
    return request.factory.create(ResourceManager.this, request.getValue());
  }

  public ImageHandle getImageNamed(@TypeUseAnnotation String filename)
  {
    ImageHandle handle = getImageOf(LocationType.APP_PACKAGE, Paths.get(filename));
    // When the named package entry is absent, the lookup is repeated at the path built from
    // ResourceLocator.getSeparator().
    if (!handle.isPresent())
      handle = getImageOf(LocationType.APP_PACKAGE, Paths.get(ResourceLocator.getSeparator()));
    return handle;
  }

  @Deprecated
  protected @TypeUseMarker ImageHandle copyImage(@TypeUseMarker ImageHandle sourceRef,
                                                 @TypeUseMarker LoadRequest destKey)
  {
    if (sourceRef == null || destKey == null) return null;
    // The destination handle is obtained or created through the image cache, then given the
    // source's current value.
    ImageHandle destRef = obtainImage(destKey);
    destRef.applyTexture(sourceRef.getValue());
    return destRef;
  }

  public @TypeUseMarker boolean setImage(@TypeUseMarker BufferedImage image, @TypeUseMarker ImageHandle handle)
  {
    // A null handle is the only case that returns false; the image itself may be null.
    if (handle == null) return false;
    handle.setImage(image);
    return true;
  }

  public Collection<ImageHandle> getImages()
  {
    return imageCache.getMap().values();
  }

}
