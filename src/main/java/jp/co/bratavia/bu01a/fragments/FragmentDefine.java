/*
 * Tag strings used to find fragments by tag.
 */
package jp.co.bratavia.bu01a.fragments;

/** Fragmentのタグに関するインターフェース. */
public interface FragmentDefine
{
	public static final String FRAGMENT_TAG_FILE_CONTROLLER = "FileController";
	public static final String FRAGMENT_TAG_ASYNC_PROGRESS = "AsyncProgress";

}
