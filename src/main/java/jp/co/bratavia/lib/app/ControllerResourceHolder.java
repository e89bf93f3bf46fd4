/*
 * Keeps controller resources in a map keyed by nonzero integer ids so they can outlive an Activity
 * recreation. The id is stored both on the resource, through IdentifierListener, and in the saved
 * Bundle under _bundleKey. After recreation the same object is looked up again from the Bundle's
 * id. The usual order is getCreateControllerResource when a controller is created,
 * registerResource when its state is saved, and releaseResource when it is gone. An id of 0 means
 * no id has been assigned.
 */
package jp.co.bratavia.lib.app;

import android.os.Bundle;

import java.util.HashMap;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * ControllerResourceHolderクラス<br>
 * <br>
 * Fragmentなどのコントローラが利用するリソースオブジェクトを管理するクラスです。<br>
 * リソースにIDを割り当ててそのIDをbundleに保存し、Activity再生成時には
 * bundleのIDから同じリソースオブジェクトを取り出せるようにします。<br>
 */
public class ControllerResourceHolder
{
    /**
     * リソースの生成と準備完了時に呼ばれるインターフェースです。<br>
     * <br>
     * 状況に応じてリソースをセットアップするばあいに利用します。<br>
     */
    public interface ResourcePreparer
    {
        /**
         * Called once at the end of each getCreateControllerResource that had no resource in hand.
         * resourceCreated is true when createResource produced the resource.
         */
        void resourcePrepared(ControllerResourceHolder manager, IdentifierListener resource, boolean resourceCreated);

        /**
         * The result goes straight to setResource, which calls getIdentifier on it, so it must not
         * be null.
         */
        IdentifierListener createResource(ControllerResourceHolder manager);
    }

    /**
     * リソースIDを要求するインターフェースです。<br>
     * <br>
     * リソースが特定のIDを持っているか問い合わせるインターフェースです。
     */
    public interface IdentifierListener
    {
        /**
         * Must return 0 until setIdentifier has been called, because the holder reads 0 as
         * unassigned.
         */
        public int getIdentifier(ControllerResourceHolder manager);

        /**
         * Called by the holder while assigning a fresh id, before the resource is put in the map.
         */
        public void setIdentifier(ControllerResourceHolder manager, int id);
    }

    /**
     * Set by the first createDefaultControllerResourceHolder call. Until then getDefault returns
     * null.
     */
    private static ControllerResourceHolder _default;

    private String _bundleKey;

    /**
     * Last id handed out. It only increases, wrapping past overflow.
     */
    private int _idSeed;
    private HashMap<Integer, IdentifierListener> _hash;

    private ControllerResourceHolder(String bundleKey, int initializeCapacity)
    {
        _bundleKey = bundleKey;
        _hash = new HashMap<Integer, IdentifierListener> (initializeCapacity);
    }

    /**
     * 対応するbundleからリソースを復元します。
     *
     * @param savedInstanceState bundle info.
     * @return 管理リソースオブジェクトを返します。リソースが存在しないまたは対応するbundleがない場合はnullを返します。
     */
    public Object getResource(Bundle savedInstanceState)
    {
        if (savedInstanceState == null) {
            return null;
        }

        // A missing key reads as 0 and is treated the same as an unregistered resource.
        int id = savedInstanceState.getInt(_bundleKey, 0);
        if (id == 0) {
            return null;
        }

        Object resource = _hash.get(id);
        // An id in the Bundle can outlive its map entry, for example after releaseResource removed
        // it.
        if (resource == null) {
            MethodLog.e("Resource missing for saved bundle id:%d", id);
        }

        return resource;
    }

    /**
     * 管理リソースからリソースを取得します。
     *
     * @param identifier resources info.
     * @return リソースが存在しない場合はnullを返します。
     */
    public Object getResource(int identifier)
    {
        if (identifier == 0) {
            return null;
        }

        return _hash.get(identifier);
    }

    /**
     * 管理リソースにリソースを登録します。<br>
     * 固有のIDを持っている場合、そのIDが別のリソースを指している時はエラーです。
     *
     * @param resource 登録するリソースオブジェクトです。
     */
    public void setResource(IdentifierListener resource)
    {
        int id = resource.getIdentifier(this);

        // A resource that already has an id is only checked for conflicts. It is not inserted into
        // the map here.
        if (id != 0) {
            Object r = _hash.get(id);
            if ((r != null) && (r != resource)) {
                MethodLog.e("Identifier already points to another resource");
            }
        }
        else {
            id = setIdentifier(resource);
            _hash.put(id, resource);
        }
    }

    private Integer setIdentifier(IdentifierListener resource)
    {
        Integer id;
        // Loops until an unused nonzero id is found. After Integer.MAX_VALUE, _idSeed wraps to
        // negative values, and 0 is skipped when the counter reaches it. Ids still present in the
        // map are also skipped.
        for (;;) {
            _idSeed++;
            if (_idSeed == 0) { //オーバフロー
                continue;
            }

            id = _idSeed;

            // IDの重複を避ける
            if (_hash.get(id) != null) {
                continue;
            }
            break;
        }

        // The id is stored on the resource before it is returned, so later getIdentifier calls see
        // it.
        resource.setIdentifier(this, id);

        return id;
    }

    /**
     * リソースのIDをBundleに登録します。<br>
     * すでにBundleに登録済みの場合上書きします。<br>
     * リソースにIDが設定済みの場合はそのIDが登録されます。
     *
     * @param outState 登録するbundle情報です。
     * @param resource 登録するリソースオブジェクトです。
     */
    public void registerResource(Bundle outState, IdentifierListener resource)
    {
        // As in setResource, a newly assigned id is put in the map; it is also written to the
        // bundle.
        int id = resource.getIdentifier(this);

        if (id != 0) {
            Object r = _hash.get(id);
            if ((r != null) && (r != resource)) {
                MethodLog.e("Bundle registration id already points to another resource");
                // On a conflict nothing is written to the Bundle, so any earlier value under this
                // key stays.
                return;
            }
        }
        else {
            id = setIdentifier(resource);
            _hash.put(id, resource);
        }

        // putInt overwrites an earlier id stored under the same key.
        outState.putInt(_bundleKey, id);
    }

    /**
     * 生存期間が終わったリソースへの参照を破棄します。
     *
     * @param resource 破棄するリソースオブジェクトです。
     */
    public void releaseResource(IdentifierListener resource)
    {
        if (resource == null) {
            return;
        }

        int id = resource.getIdentifier(this);

        if (id != 0) {
            // Only the map entry is removed. The resource keeps its id.
            _hash.remove(id);
        }
        else {
            MethodLog.e("releaseResource called with no identifier");
        }
    }

    /**
     * リソースを取得します。<br>
     * resourceがnullでなければそのまま返します。bundleから復元できない場合は
     * parentでリソースを生成して登録し、最後にparentへ準備完了を通知します。
     *
     * @param resource 保持しているリソースオブジェクトです。
     * @param parent リソースの生成と準備完了の通知先です。
     * @param savedInstanceState bundle info.
     * @return 利用するリソースオブジェクトを返します。
     */
    public IdentifierListener getCreateControllerResource(
            IdentifierListener resource, ResourcePreparer parent, Bundle savedInstanceState)
    {
        // A resource already held is returned as is, and resourcePrepared is not called.
        if (resource != null) {
            return resource;
        }

        boolean resourceCreated = false;
        if (savedInstanceState == null) {
            resourceCreated = true;
        }

        if (resourceCreated) {
            resource = parent.createResource(this);
            setResource(resource);
        }
        else {
            // Can return null when the Bundle has no id or the map no longer holds it. That case
            // falls through to creation below.
            resource = (IdentifierListener) getResource(savedInstanceState);
        }

        if (resource == null) {
            resourceCreated = true;

            resource = parent.createResource(this);
            setResource(resource);
        }

        // For example, a restore that finds its id reports resourceCreated false, while a null
        // Bundle or a lost id reports true.
        parent.resourcePrepared(this, resource, resourceCreated);
        return resource;
    }

    /**
     * Create controller resource holder.
     *
     * @param bundleKey bundler key.
     * @param initializeCapacity capacity.
     * @return このクラスのインスタンス参照を返します。
     */
    public static ControllerResourceHolder createControllerResourceHolder(String bundleKey, int initializeCapacity)
    {
        if (bundleKey == null) {
            bundleKey = "ControllerResourceHolder";
        }

        // Non-positive capacities are raised to 1 so the HashMap constructor accepts them.
        if (initializeCapacity <= 0) {
            initializeCapacity = 1;
        }

        return new ControllerResourceHolder(bundleKey, initializeCapacity);
    }

    /**
     * デフォルトのコントローラリソースホルダを作成します。<br>
     * 一つのアプリケーションに1個でよい場合はこのメソッドを利用します。<br>
     *
     * @param bundleKey bundler key.
     * @param initializeCapacity capacity.
     * @return このクラスのインスタンス参照を返します。
     */
    public static ControllerResourceHolder createDefaultControllerResourceHolder(String bundleKey, int initializeCapacity)
    {
        // Only the first call's key and capacity take effect. Later calls return the same holder.
        if (_default == null) {
            _default = createControllerResourceHolder(bundleKey, initializeCapacity);
        }

        return _default;
    }

    public static ControllerResourceHolder getDefault()
    {
        return _default;
    }
}
