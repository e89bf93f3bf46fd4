/*
 * Wraps a java.io.File as a StorageAccessor, answering status queries straight from the File and
 * building child accessors for listed, opened or created paths. Every child accessor is made
 * through createStorageAccessor, which copies this accessor's file-name creator so naming rules
 * carry down the tree. openFile, createFile and rename ask that creator for the final name and
 * fall back to this class, whose own rule joins name and extension with a dot. createFile and
 * createFileWithDisplayName only prepare directories and return an accessor, and the file itself
 * first appears when createOutputStreamAccessor opens it for writing.
 */
package jp.co.bratavia.lib.io.storage;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.bratavia.lib.io.stream.FileOutputStreamAccessor;
import jp.co.bratavia.lib.io.stream.InputStreamAccessor;
import jp.co.bratavia.lib.io.stream.OutputStreamAccessor;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * File アクセサー
 * インスタンスはcreate経由で生成する
 *
 */
public class FileStorageAccessor extends StorageAccessor{

    /**
     * The wrapped path, which need not exist yet, as with an accessor just returned by createFile.
     */
    private File _file;

    /**
     * Private so that instances come only from the static create factory.
     */
    private FileStorageAccessor(File file){
        _file = file;
    }

    @Override
    public boolean exists()
    {
        return _file.exists();
    }

    @Override
    public boolean canRead()
    {
        return _file.canRead();
    }

    @Override
    public boolean canWrite()
    {
        return _file.canWrite();
    }

    @Override
    public boolean isFile()
    {
        return _file.isFile();
    }

    @Override
    public boolean isDirectory()
    {
        return _file.isDirectory();
    }

    @Override
    public Uri getUri(){
        return Uri.fromFile(_file);
    }

    @Override
    public String getName()
    {
        return _file.getName();
    }

    @Override
    public long getLastModified(){ return _file.lastModified();}

    /**
     * Children share this accessor's creator reference, so a null creator stays null and each
     * child then falls back to its own default naming.
     */
    private FileStorageAccessor createStorageAccessor(File f){
        FileStorageAccessor ret = create(f);
        ret.setFileNameCreater(this.getFileNameCreater());
        return ret;
    }

    @Override
    public StorageAccessor[] listFiles()
    {
        // File.listFiles gives null when this is not a directory or the listing fails, and that
        // null is passed on to callers such as remove.
        File[] files = _file.listFiles();
        if(files == null) return null;
        int len = files.length;
        FileStorageAccessor[] ret = new FileStorageAccessor[len];
        for(int i=0;i<len;i++){
            ret[i] = createStorageAccessor(files[i]);
        }
        return ret;
    }

    /**
     * ディレクトリを開く
     * @param dirPath ディレクトリパス(ルートディレクトリからの相対)
     */
    @Override
    public StorageAccessor openDirectory(String dirPath){
        // Fails when this accessor exists but is not a directory, or when dirPath is empty.
        if(!isDirectoryAccesable(dirPath,1)) return null;

        // dirPath is resolved against this directory and may hold several segments joined by
        // slashes.
        File dir = new File(_file,dirPath);
        if(!dir.exists() || !dir.isDirectory()) return null;

        return createStorageAccessor(dir);
    }

    /**
     * ディレクトリを新規作成する
     * 同名のファイルが存在すれば削除する
     * @param dirPath ディレクトリ名
     */
    @Override
    public StorageAccessor createDirectory(String dirPath)
    {
        if(!isDirectoryAccesable(dirPath,1)) return null;
        File dir = new File(_file,dirPath);
        boolean b;
        // A missing path is made with all its parents, and an existing directory is reused as is.
        if(!dir.exists()){
            b = dir.mkdirs();
        }else{
            if(!dir.isDirectory()){
                // A regular file with the same name is deleted and replaced by a directory, and if
                // the delete fails, mkdirs is not attempted.
                b = dir.delete() && dir.mkdirs();
            }else{
                b = true;
            }
        }
        if(!b){
            return null;
        }
        return createStorageAccessor(dir);
    }

    @Override
    public int getStyle(){
        return STYLE_FILE;
    }

    @Override
    public StorageAccessor openFile(String dirPath, String fileName, String extension)
    {
        if(!isFileAccesable(fileName,extension))return null;

        IStorageFileNameCreater creater = getFileNameCreater();
        if(creater == null) creater = this;
        // The MIME type is passed as null here; with the default creator, fileName "report",
        // extension "json" and dirPath "data" give "data/report.json" under this directory.
        String fName = creater.createFileNameForOpen(this,fileName,extension,null);
        String fPath;
        if(!StringTool.isEmpty(dirPath)){
            fPath = String.format("%s/%s",dirPath,fName);
        }else{
            fPath = fName;
        }

        File f = new File(_file,fPath);
        // A directory with the computed name also yields null.
        if(!f.exists() || !f.isFile()){
            MethodLog.e("ファイル%sは存在しない",f.getAbsolutePath());
            return null;
        }
        return createStorageAccessor(f);
    }

    @Override
    public StorageAccessor createFile(String dirPath, String fileName, String extension)
    {
        if(!isFileAccesable(fileName,extension))return null;

        // Unlike createDirectory, a non-directory at dirPath is not replaced; the call just
        // returns null.
        File dir;
        if(!StringTool.isEmpty(dirPath)){
            dir = new File(_file,dirPath);
            if(dir.exists()) {
                if(!dir.isDirectory()){
                    return null;
                }
            }else{
                if(!dir.mkdirs()){
                    return null;
                }
            }
        }else{
            // With no dirPath, this accessor's own path is used as the parent and is created if
            // missing.
            dir = _file;
            if(!dir.exists()){
                if(!dir.mkdirs()){
                    return null;
                }
            }
        }

        IStorageFileNameCreater creater = getFileNameCreater();
        if(creater == null) creater = this;
        // Nothing is created or checked here, so an existing file of that name is returned as is
        // and is truncated only if later opened for writing without append.
        String fName = creater.createFileNameForCreate(this,fileName,extension,null);
        File f = new File(dir,fName);
        return createStorageAccessor(f);
    }

    @Override
    public StorageAccessor createFileWithDisplayName(String dirPath, String fileName)
    {
        // fileName is used as the whole name, extension included, and the naming creator is not
        // consulted.
        if(StringTool.isEmpty(fileName)) return null;

        File dir;
        if(!StringTool.isEmpty(dirPath)){
            dir = new File(_file,dirPath);
            if(dir.exists()) {
                if(!dir.isDirectory()){
                    return null;
                }
            }else{
                if(!dir.mkdirs()){
                    return null;
                }
            }
        }else{
            dir = _file;
            if(!dir.exists()){
                if(!dir.mkdirs()){
                    return null;
                }
            }
        }
        File f = new File(dir,fileName);
        return createStorageAccessor(f);
    }

    @Override
    public InputStreamAccessor createInputStreamAccessor() throws FileNotFoundException
    {
        // The FileInputStream constructor throws FileNotFoundException when the path is missing,
        // unreadable or a directory.
        return InputStreamAccessor.create(
                new FileInputStream(_file));
    }

    /**
     * 書き込み用OutputStreamAccessorを生成
     * 親ディレクトリが存在しなければ作成する
     */
    @Override
    public OutputStreamAccessor createOutputStreamAccessor(boolean append) throws FileNotFoundException
    {
        // A directory at the target path is removed recursively through remove before a file can
        // be written there.
        if(exists() && isDirectory()){
            if(!remove()) throw new FileNotFoundException(_file.getPath());
        }

        File dir = _file.getParentFile();
        if(dir.exists()) {
            // A regular file standing where the parent directory should be is deleted and replaced
            // by a directory.
            if(!dir.isDirectory() && !(dir.delete() && dir.mkdirs())){
                throw new FileNotFoundException(_file.getPath());
            }
        }else{
            if(!dir.mkdirs()){
                throw new FileNotFoundException(_file.getPath());
            }
        }

        // With append false, any existing content is truncated.
        FileOutputStream fos = new FileOutputStream(_file,append);
        FileDescriptor fd = null;
        try {
            // The descriptor is handed to FileOutputStreamAccessor with the stream, and if it
            // cannot be obtained, the stream is closed and FileNotFoundException is thrown, so
            // callers see one exception type.
            fd = fos.getFD();
        } catch (IOException e) {
        }
        if(fd != null) {
            return FileOutputStreamAccessor.create(fos, fd);
        }
        try {
            fos.close();
        } catch (IOException e) {
        }
        throw new FileNotFoundException();
    }

    @Override
    public StorageAccessor rename(String fileName,String extension){
        // Only an existing regular file can be renamed, and both name parts are required.
        if(StringTool.isEmpty(fileName)
                || StringTool.isEmpty(extension)
                || !_file.exists()
                || _file.isDirectory()) return null;
        String parent = _file.getParent();
        // The new name stays in the same parent directory, and a path with no parent resolves the
        // bare name.
        if(parent==null)parent="";else parent += "/";

        IStorageFileNameCreater creater = getFileNameCreater();
        if(creater == null) creater = this;
        // The MIME type is derived from the extension for custom creators, and the default creator
        // ignores it.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String fName = creater.createFileNameForOpen(this,fileName,extension,mimeType);
        if(StringTool.isEmpty(fName)) return null;

        File to = new File(parent + fName);
        // Any existing file at the target is deleted first so that renameTo can take its place.
        if(to.exists()){
            to.delete();
        }

        // On success, a new accessor for the new path is returned, and this accessor still points
        // at the old path.
        if(!_file.renameTo(to)) return null;
        return createStorageAccessor(to);
    }

    @Override
    public boolean doRemove(){
        // File.delete removes only empty directories, so remove in the base class empties them
        // first.
        return _file.delete();
    }

    @Override
    public String createFileNameForOpen(StorageAccessor accessor, String fileName, String extension,String mimeType){
        // The default rule for both opening and creating, so "log" and "txt" become "log.txt".
        return String.format("%s.%s",fileName,extension);
    }

    @Override
    public String createFileNameForCreate(StorageAccessor accessor, String fileName, String extension,String mimeType){
        return String.format("%s.%s",fileName,extension);
    }

    /**
     * The returned accessor has no file-name creator until one is set.
     */
    public static FileStorageAccessor create(File f){
        return new FileStorageAccessor(f);
    }
}
