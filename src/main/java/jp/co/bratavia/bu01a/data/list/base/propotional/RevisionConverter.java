/*
 * Returns each value read by the segment loaders unchanged.
 */
package jp.co.bratavia.bu01a.data.list.base.propotional;

public class RevisionConverter
{
	public int convertRevision(int revision) { return revision; }
}
