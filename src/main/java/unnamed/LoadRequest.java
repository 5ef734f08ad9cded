/*
 * Mutable bundle of the viewer, repository, options, origin and filter for one load; the
 * constructor does not set file, so it stays null until assigned.
 */
package unnamed;

import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;

import java.nio.file.Path;

public class LoadRequest {
    public DocumentViewer loader;
    public CampaignItem repository;
    public PathKey options;
    public boolean preload;
    public Path file;
    @TypeUseMarker
    public MutablePoint3d origin;
@TypeUseMarker
    public PathKey filter;
    public LoadRequest(DocumentViewer loader, CampaignItem repository, PathKey options, boolean preload, @TypeUseMarker MutablePoint3d origin, @TypeUseMarker PathKey filter ) {
        this.loader=loader;
        this.repository=repository;
        this.options=options;
        this.preload=preload;
        this.origin=origin;
        this.filter=filter;
    }
}
