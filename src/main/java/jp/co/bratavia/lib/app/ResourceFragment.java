/*
 * Fragment base that keeps one resource from the default ControllerResourceHolder across
 * recreation. onCreate restores or creates it, and the holder hands it back through
 * resourcePrepared. onSaveInstanceState writes its id to the Bundle. onDetach releases it only on
 * real removal. All of these call getDefault, so createDefaultControllerResourceHolder must
 * already have run.
 */
package jp.co.bratavia.lib.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The Class ResourceFragmentクラス<br>
 *
 * 回転などに影響を受けないResourceHolderの利用を促進させます。<br>
 */
public abstract class ResourceFragment extends Fragment implements IFragment
{
    private ControllerResourceHolder.IdentifierListener _r;

    protected ResourceFragment()
    {
        super();
    }

    @Override
    public void resourcePrepared(ControllerResourceHolder manager, ControllerResourceHolder.IdentifierListener resource, boolean resourceCreated)
    {
        // The only place onCreate's result reaches _r, since onCreate ignores the return value.
        _r = resource;
    }

    @Override
    public abstract ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder manager);

    @Override
    public void willFragmentRemove()
    {
    }

    @Override
    public ControllerResourceHolder.IdentifierListener prepareResource()
    {
        ControllerResourceHolder holder = ControllerResourceHolder.getDefault();

        // A null Bundle forces creation when _r is empty. When _r is already set, it is returned
        // unchanged.
        _r = holder.getCreateControllerResource(_r, this, null);
        return _r;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ControllerResourceHolder holder = ControllerResourceHolder.getDefault();

        holder.getCreateControllerResource(_r, this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ControllerResourceHolder holder = ControllerResourceHolder.getDefault();

        holder.registerResource(outState, _r);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Runs on every detach, including one caused by a configuration change.
        willFragmentRemove();

        // Released only when the fragment is really removed or its activity is finishing. A detach
        // for a configuration change keeps the resource in the holder so it can be restored.
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing())) {
            ControllerResourceHolder holder = ControllerResourceHolder.getDefault();
            holder.releaseResource(_r);
        }

        // Cleared on every detach. The next onCreate recovers the resource from the Bundle id
        // while the holder still maps it.
        _r = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            ControllerResourceHolder holder = ControllerResourceHolder.getDefault();
            // releaseResource returns immediately when _r is null, as it is after onDetach.
            holder.releaseResource(_r);
        } finally {
            super.finalize();
        }
    }
}
