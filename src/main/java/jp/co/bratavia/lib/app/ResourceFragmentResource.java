/*
 * Minimal IdentifierListener that keeps the holder-assigned id in one field. The id is 0 until
 * assigned, and the same id is returned whichever holder asks.
 */
package jp.co.bratavia.lib.app;

/**
 * ResourceFragmentResourceクラス<br>
 * <br>
 * ResourceFragmentとともに利用するべきクラスです。<br>
 */
public class ResourceFragmentResource implements ControllerResourceHolder.IdentifierListener
{
    private int _id;

    public ResourceFragmentResource()
    {
    }

    @Override
    public int getIdentifier(ControllerResourceHolder manager)
    {
        return _id;
    }

    @Override
    public void setIdentifier(ControllerResourceHolder manager, int id)
    {
        _id = id;
    }
}
