package app.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import unnamed.ZipUtils;

public final class ZipEntryInputStream extends FilterInputStream {

    private final ZipFile zip;

    ZipEntryInputStream(Path zipPath, ZipFile zipfile) throws IOException {
        super(openEntry(zipPath, zipfile));
        zip = zipfile;
    }

    private static InputStream openEntry(Path zipPath, ZipFile zip) throws IOException {
        return zip.getInputStream(ZipUtils.findEntry(zipPath, zip));
    }

    @Override
    public void close() throws IOException {
        super.close();
        zip.close();
    }
}
