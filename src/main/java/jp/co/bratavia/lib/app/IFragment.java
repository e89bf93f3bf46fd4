/*
 * Fragment contract: a ResourcePreparer that can also prepare its resource on demand and be
 * notified before removal.
 */
package jp.co.bratavia.lib.app;

/**
 * Interface IFragmentクラス<br>
 * <br>
 * FragmentでControllerResourceHolderのリソースを利用するためのインターフェースです。<br>
 */
public interface IFragment extends ControllerResourceHolder.ResourcePreparer
{
    public ControllerResourceHolder.IdentifierListener prepareResource();
    public void willFragmentRemove();
}
