/*
 * Concrete file info that forwards all constructor arguments to FileInfo and reports type 0.
 */
package jp.co.bratavia.bu01a.file.info;

public final class EntityFileInfo extends FileInfo {

    public EntityFileInfo(int type, String name, String path, long size, int mode) {
        super ( type, name, path, size, mode );
    }

    @Override
    public int getFileInfoType() {
        return 0;
    }
}
