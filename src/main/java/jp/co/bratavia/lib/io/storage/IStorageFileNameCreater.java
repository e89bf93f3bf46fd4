/*
 * Lets a StorageAccessor delegate how a base name, extension and optional MIME type become the
 * stored file name, separately for opening and creating.
 */
package jp.co.bratavia.lib.io.storage;

/**
 * StorageAccessorで自由にファイル名を生成する為のインタフェース
 * ※例えばuriをファイル構成時の名前に合わせる場合
 */
public interface IStorageFileNameCreater {
    String createFileNameForOpen(StorageAccessor accessor, String fileName, String extension,String mimeType);
    String createFileNameForCreate(StorageAccessor accessor, String fileName, String extension,String mimeType);
}
