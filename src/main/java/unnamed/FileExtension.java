package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

public class FileExtension implements Change{
	public static final FileExtension NONE=new BlankExtension("");
	@TypeUseAnnotation private String extension;

	public FileExtension(@TypeUseAnnotation File file){
		this(file.getName());
	}

	public FileExtension(@TypeUseMarker String name){
		if(name==null){
			extension="*";
			return;
		}
		int x=name.lastIndexOf('.');
		if(x>=0)name=name.substring(x+1);
		extension=name.toLowerCase();
	}

	@TypeUseAnnotation @Override
    public String getExtension(){
		return extension;
	}

	@TypeUseAnnotation @Override
    public String getDottedExtension(){
		return '.'+extension;
	}

	@TypeUseAnnotation public String applyTo(String dest){
		return applyExtension(dest, true);
	}

	@TypeUseAnnotation @Override
    public String toString(){
		return getDottedExtension();
	}

	@Override public boolean equals(@TypeUseMarker Object o){
		if(o instanceof Change cd_chg)return getExtension().equals(cd_chg.getExtension());
		return false;
	}

	@Override public int hashCode(){
		return Objects.hash(getExtension());
	}

	@TypeUseAnnotation public Path siblingWithExtension(@TypeUseAnnotation Path path){
		return path.resolveSibling(path.getFileName()+getDottedExtension());
	}

	@TypeUseAnnotation public static FileExtension fromFileName(@TypeUseAnnotation String file_name){
		String ext=FilenameUtils.getExtension(file_name);
		if(CollectionUtil.isNullOrEmpty(ext))return NONE;
		return new FileExtension(ext);
	}
	@TypeUseAnnotation public static FileExtension fromPath(@TypeUseAnnotation Path input){
		return fromFileName(input.getFileName().toString());
	}
	@TypeUseAnnotation public static FileExtension fromFile(@TypeUseAnnotation File input){
		return fromFileName(input.getName());
	}

	@TypeUseAnnotation public static String[] extensionsOf(Collection<FileExtension>file_types){
		if(CollectionUtil.isEmpty(file_types))return new String[0];
		return file_types.stream().map(FileExtension::getExtension).toArray(String[]::new);
	}
}
