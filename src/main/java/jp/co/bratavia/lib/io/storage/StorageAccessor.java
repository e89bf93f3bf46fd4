/*
 * Defines the abstract storage API, and adds shared logic built only on the abstract calls: type
 * classification, argument checks, recursive removal, and reading and writing JSON or text through
 * the stream accessors. Each accessor holds an optional file-name creator, and because the class
 * itself implements IStorageFileNameCreater, subclasses can fall back to the accessor when that
 * creator is null. remove is final and calls the subclass doRemove only after a directory has been
 * emptied depth-first.
 */
package jp.co.bratavia.lib.io.storage;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.co.bratavia.lib.io.stream.InputStreamAccessor;
import jp.co.bratavia.lib.io.stream.OutputStreamAccessor;
import jp.co.bratavia.lib.lang.StringBuilderTool;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストレージアクセスの基本クラス
 *
 */
public abstract class StorageAccessor implements IStorageFileNameCreater {

    /**
     * Codes returned by getType.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_DIRECTORY = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Codes returned by getStyle, where FileStorageAccessor reports STYLE_FILE.
     */
    public static final int STYLE_NIL = 0;
    public static final int STYLE_FILE = 1;
    public static final int STYLE_DOCUMENT = 2;

    /**
     * The directory check comes first, and an existing entry that is neither a directory nor a
     * file yields TYPE_OTHER.
     */
    public int getType(){
        if(this.exists()){
            if(this.isDirectory()){
                return TYPE_DIRECTORY;
            }else if(this.isFile()){
                return TYPE_FILE;
            }else{
                return TYPE_OTHER;
            }
        }else{
            return TYPE_NONE;
        }
    }

    public abstract int getStyle();

    public abstract boolean exists();
    public abstract boolean canRead();
    public abstract boolean canWrite();

    public abstract boolean isFile();
    public abstract boolean isDirectory();

    public abstract Uri getUri();

    public abstract String getName();
    public abstract long getLastModified();

    /**
     * Null by default, and passed by reference to child accessors that FileStorageAccessor
     * creates.
     */
    private IStorageFileNameCreater _fileNameCreater;

    public IStorageFileNameCreater getFileNameCreater(){
        return _fileNameCreater;
    }
    public void setFileNameCreater(IStorageFileNameCreater fileNameCreater){
        _fileNameCreater = fileNameCreater;
    }

    /**
     * Runs every check and logs each failure rather than stopping at the first; stack is forwarded
     * to MethodLog.e, and an accessor that does not exist yet passes the first check.
     */
    protected boolean isDirectoryAccesable(String dirPath,int stack){

        boolean flg = true;

        if(exists() && !isDirectory()){
            MethodLog.e(stack,"ファイルからディレクトリを開くことはできない");
            flg = false;
        }
        if(StringTool.isEmpty(dirPath)){
            MethodLog.e(stack,"dirPathが空");
            flg = false;
        }

        return flg;
    }

    /**
     * Same pattern as isDirectoryAccesable, but both fileName and extension must be non-empty and
     * the stack value is fixed at 1.
     */
    protected boolean isFileAccesable(String fileName, String extension){

        boolean flg = true;

        if(exists() && !isDirectory()){
            MethodLog.e(1,"ファイルからファイルを作ることはできない");
            flg = false;
        }
        if(StringTool.isEmpty(fileName) || StringTool.isEmpty(extension)){
            MethodLog.e(1,"fileNameまたはextensionが空");
            flg = false;
        }

        return flg;
    }

    public abstract StorageAccessor[] listFiles();

    public abstract StorageAccessor openDirectory(String dirPath);

    public abstract StorageAccessor createDirectory(String dirPath);
    /**
     * 指定ディレクトリから「ファイル接頭辞」「拡張子」を元にファイルを開く
     * @param dirPath ファイルが存在するディレクトリ
     * @param fileName ファイル接頭辞
     * @param extension 拡張子
     * @return ファイルが存在すれば該当ファイルのアクセサを返す。存在しなければnull
     */
    public abstract StorageAccessor openFile(String dirPath, String fileName, String extension);

    /**
     * 指定ディレクトリに「ファイル接頭辞」「拡張子」を元に生成規約に基づくファイル名で新規作成する
     * @param dirPath ファイルであれば親ディレクトリ。ディレクトリが存在しない場合作成する。
     * @param fileName ファイル接頭辞
     * @param extension 拡張子(".除く)
     * @return 生成成功すれば該当ファイルのアクセサを返す。失敗すればnull
     */
    public abstract StorageAccessor createFile(String dirPath, String fileName, String extension);

    /**
     * 指定ディレクトリに「ファイル名」を元に新規作成する
     * @param dirPath ファイルであれば親ディレクトリ。ディレクトリが存在しない場合作成する。
     * @param fileName ファイル名
     * @return 生成成功すれば該当ファイルのアクセサを返す。失敗すればnull
     */
    public abstract StorageAccessor createFileWithDisplayName(String dirPath, String fileName);

    public abstract StorageAccessor rename(String fileName,String extension);

    public abstract InputStreamAccessor createInputStreamAccessor() throws FileNotFoundException;
    public abstract OutputStreamAccessor createOutputStreamAccessor(boolean append) throws FileNotFoundException;

    protected abstract boolean doRemove();

    /**
     * Children are removed before their directory, and the first failure stops the walk, which can
     * leave a partly removed tree.
     */
    public final boolean remove(){
        if(!isDirectory()) return doRemove();

        StorageAccessor[] files = listFiles();
        // A listing that fails counts as a failed removal.
        if(files == null) return false;

        for(StorageAccessor file:files){
            if(!file.remove()) return false;
        }
        return doRemove();
    }

    /**
     * ファイルからJSONを取得
     * @return　JSONがFileになければnullを戻す
     */
    public JSONObject getJSON(StringBuilder stringBuilder, char[] readBuffer){
        // Returns null when opening, reading or closing fails, or when the text is not a JSON
        // object.
        InputStreamAccessor accessor;

        try {
            accessor = createInputStreamAccessor();
        } catch (FileNotFoundException e) {
            return null;
        }

        // A caller-supplied builder and buffer are reused, and the builder is cleared first, so
        // repeated reads can avoid new allocations; the default buffer holds 512 chars.
        if(stringBuilder == null) stringBuilder = new StringBuilder();
        else stringBuilder.setLength(0);

        if(readBuffer == null) readBuffer = new char[512];

        boolean b = true;
        try {
            StringBuilderTool.read(stringBuilder,accessor.getInputStream(),readBuffer);
        } catch (IOException e) {
            b = false;
        }
        // A non-null result from close counts as failure, and close runs even after a read error.
        if(accessor.close() != null) b = false;

        if(!b) return null;

        try {
            return new JSONObject(stringBuilder.toString());
        }catch(JSONException je){
            return null;
        }
    }

    /**
     * Returns false if opening, writing or closing fails; close is attempted even after a write
     * error, and append false replaces the old content.
     */
    public boolean putString(String s,boolean append){
        OutputStreamAccessor accessor;
        try {
            accessor = this.createOutputStreamAccessor(append);
        }catch(FileNotFoundException fe){
            return false;
        }

        boolean b = true;
        OutputStreamWriter writer = accessor.getOutputStreamWriter();

        try {
            writer.write(s);
        }catch(IOException ie){
            b = false;
        }

        if(accessor.close() != null){
            b = false;
        }
        return b;
    }

    public boolean putJSON(JSONObject json){
        // JSON is always written over the old content, never appended.
        return putString(json.toString(),false);
    }

    public boolean putJSON(JSONArray json){
        return putString(json.toString(),false);
    }

    /**
     * Each child's removal result is ignored, so true means only that the listing succeeded, not
     * that the directory is now empty.
     */
    public boolean removeContent(){
        if(!exists() || !isDirectory()) return false;
        StorageAccessor[] files = listFiles();
        if(files == null) return false;
        for(StorageAccessor file:files){
            file.remove();
        }
        return true;
    }
}
