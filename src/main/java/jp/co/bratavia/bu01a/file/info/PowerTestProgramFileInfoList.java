/*
 * Lists power test programs on top of the base entity list. After the base list loads, and only
 * when sorted and an asset path is set, a JSON asset is read: its fileInfos array becomes
 * StaticFileInfo entries merged into the list, and its specs array becomes program settings built
 * against those entries. searchSpec picks a setting by gender and weight range. loadFile reads
 * type 0 entries through the base class and all others from an asset JSON and dat pair, which it
 * passes to the inherited parser. Every asset read goes through the Resources given at creation.
 */
package jp.co.bratavia.bu01a.file.info;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.data.PowerTestReadyMadeDataSpec;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.lang.StringBuilderTool;
import jp.co.bratavia.lib.lang.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//パワーテストプログラムのファイル情報リスト
public class PowerTestProgramFileInfoList
	extends EntityFileInfoList
{
	private static final String JSON_KEY_FILE_INFOS = "fileInfos";		//ファイル情報
	private static final String JSON_KEY_SPECS = "specs";		//設定値

	private Resources _rsrcs;
	/**
	 * Stays null until loadList has read the asset; until then getSpecCount returns 0 and lookups
	 * return null.
	 */
	private PowerTestReadyMadeDataSpec[] _dataSpecs;			//プログラムの設定値群
	private String _assetsFilePath;								//プログラムファイル群のjsonファイルパス

	protected PowerTestProgramFileInfoList(Resources rsrcs, String assetsFilePath)
	{
		super(1);
		_rsrcs = rsrcs;
		_assetsFilePath = assetsFilePath;
	}

	//プログラムの設定数を取得する
	public int getSpecCount() { return _dataSpecs != null ? _dataSpecs.length : 0; }
	//指定番目のプログラムの設定値を取得する
	public PowerTestReadyMadeDataSpec getSpecAt(int index)
	{
		if ((index >= 0) && (index < getSpecCount()))
		{
			return _dataSpecs[index];
		}
		return null;
	}

	//指定体重・性別が対象となるプログラムの設定値を検索する
	public PowerTestReadyMadeDataSpec searchSpec(float weight, int gender)
	{
		if (_dataSpecs != null)
		{
			PowerTestReadyMadeDataSpec tmpSpec = null;
			for(PowerTestReadyMadeDataSpec spec: _dataSpecs)
			{
				//範囲は[最小、最大)。最大と一致するものは暫定として保持する。

				//性別チェック
				int gender_ch = spec.getGender();
				if (gender != gender_ch) { continue; }		//異なる場合は無視


				float tmpMinVal = spec.getMinWeight();
				if (weight >= tmpMinVal)		//最小以上
				{
					float tmpMaxVal = spec.getMaxWeight();
					if (weight < tmpMaxVal)			//最大未満
					{
						//合致
						return spec;
					}
					if (weight <= tmpMaxVal)		//最大と一致するので、暫定だけ登録しておく
					{
						tmpSpec = spec;
					}
				}
			}

			return tmpSpec;		//範囲内に合致しなかった場合は暫定のものを返す。
		}
		return null;
	}

	//アセットのjsonファイルを読み込む
	//p.	filePath_json	ロードに使用するjsonファイルパス
	//p.	sb				ロードに使用する文字列バッファ(nullなら生成する)
	//p.	cBuf			ロードに使用する文字バッファ(nullなら生成する)
	private JSONObject loadJson(String filePath_json, StringBuilder sb, char[] cBuf)
	throws IOException, JSONException
	{
		// The asset is opened before the try, so a missing file is thrown to the caller as an
		// IOException.
		InputStream inStm = _rsrcs.getAssets().open(filePath_json);
		if (sb == null)
		{
			sb = new StringBuilder();
		}
		else
		{
			// A supplied buffer is reused and cleared first, so earlier content does not leak into
			// the parse.
			sb.setLength(0);
		}
		if (cBuf == null)
		{
			cBuf = new char[256];
		}

		try
		{
			//ファイルからロード
			StringBuilderTool.read(sb, inStm, cBuf);
			JSONObject json = new JSONObject(sb.toString());
			inStm.close();
			return json;
		}
		catch(JSONException e)
		{
			throw e;
		}
		finally
		{
			inStm.close();
		}
	}

	//ファイル情報リストを読み込み、アセットのファイル情報とプログラム設定値群を追加する。
	@Override
	public ExecutingResult loadList(StorageAccessor file, boolean sorted)
	{
		// A failed base result is returned unchanged; on success the same result is returned after
		// the asset data is added.
		ExecutingResult eResult = super.loadList(file, sorted);
		if (!eResult.isSucceed())		//エラーを返す
		{
			return eResult;
		}

		//全ファイル情報を取得
		if (sorted
		&&  !StringTool.isEmpty(_assetsFilePath))
		{
			JSONObject root;
			try
			{
				root = loadJson(_assetsFilePath,
					/*sb=*/null, /*cBuf=*/null);
			}
			catch(Exception e)
			{
				// Any read or parse failure is reported with code 3 and no file name, and the
				// settings are left as they were.
				return ExecutingResult.createFailedResult(e, 3, null);
			}

			//ファイル情報取得
			JSONArray jarrFileInfos;
			try
			{
				jarrFileInfos = root.getJSONArray(JSON_KEY_FILE_INFOS);
			}
			catch(Exception e)
			{
				return ExecutingResult.createFailedResult(e, 3, null);
			}

			// The asset path's parent directory is put in front of each json and dat name, so
			// "programs/list.json" gives "programs".
			StaticFileInfo[] fileInfos = StaticFileInfo.createArray(jarrFileInfos,
				new File(_assetsFilePath).getParent());
			// This must run before the settings are built, because it replaces the array elements
			// with re-numbered copies that the settings then refer to.
			insertFileInfos(fileInfos);

			//プログラム設定値群取得
			JSONArray jarrSpecs;
			try
			{
				jarrSpecs = root.getJSONArray(JSON_KEY_SPECS);
			}
			catch(Exception e)
			{
				return ExecutingResult.createFailedResult(e, 3, null);
			}
			_dataSpecs = PowerTestReadyMadeDataSpec.createArray(jarrSpecs, fileInfos);
		}

		return eResult;
	}

	//全ファイル情報追加
	//同名の既存ファイル情報は"名前_番号"に改名し、追加分は新しいIDで登録し直す。
	private void insertFileInfos(StaticFileInfo[] fileInfos)
	{
		HashMap<String, FileInfo> hashMStrFNameHashShow = prepareNameHash();
		prepareIDHash();
		// New ids are searched downward from the largest int; the search resumes from the last id
		// handed out rather than restarting.
		int lRetId = Integer.MAX_VALUE;			//IDは正の最大値から降順に空きを探して採番する

		for(int i = 0, icnt = fileInfos.length; i < icnt; i++)
		{
			StaticFileInfo staticFileInfo = fileInfos[i];
			// Elements that could not be created stay null in the array and are not registered.
			if (staticFileInfo == null) { continue; }

			//ファイル名から検索
			String strName = staticFileInfo.getName();
			FileInfo fi = hashMStrFNameHashShow.get(strName);
			if (fi != null)		//すでに存在する場合
			{
				//既存側を空いている"名前_番号"に改名する
				int j = 0;
				String strNameSub;
				do
				{
					j++;
					// If "Test" and "Test_1" both exist, the existing entry is renamed to "Test_2"
					// and the asset keeps the plain name.
					strNameSub = String.format("%s_%d", strName, j);
				} while (hashMStrFNameHashShow.get(strNameSub) != null);
				fi.setName(strNameSub);
				hashMStrFNameHashShow.remove(strName);
				hashMStrFNameHashShow.put(strNameSub, fi);
			}

			//使用中でないIDを探す
			while (getFileInfoForIdentifier(lRetId) != null) { lRetId--; }

			StaticFileInfo staticFileInfo_new = new StaticFileInfo(
				lRetId, strName, staticFileInfo.getLabel(),
				staticFileInfo.getCreation(), staticFileInfo.getStatusBits(),
				staticFileInfo.getJsonFilePath(), staticFileInfo.getDatFilePath());
			addFileInfo(staticFileInfo_new);
			// Writing the copy back lets the caller see the final ids in the same array.
			fileInfos[i] = staticFileInfo_new;		//元の配列も新しいものに差し替える。
		}
	}

	//プログラムディレクトリ内のjson,datセットからプログラムとして読み込む
	@Override
	public ExecutingResult loadFile(StorageAccessor file, FileContentResolver resolver, FileInfo fileInfo, ExportBuilder exportBuilder)
	{
		if (fileInfo.getFileInfoType() == 0)		//種別0のファイル情報は親クラスで読み込む
		{
			return super.loadFile(file, resolver, fileInfo, exportBuilder);
		}
		StringBuilder sb;
		char[] cBuf;
		// The export builder's buffers are reused when one is given; otherwise loadJson allocates
		// its own.
		if (exportBuilder != null)
		{
			sb = exportBuilder.getStringBuilder();
			cBuf = exportBuilder.getCharBuffer();
		}
		else
		{
			sb = null;
			cBuf = null;
		}
		//ファイルからロード
		JSONObject root;

		try
		{
			root = loadJson(fileInfo.getJsonFilePath(),
				sb, cBuf);
		}
		catch(Exception e)
		{
			return ExecutingResult.createFailedResult(e, 3, fileInfo.getName());
		}

		InputStream inStm;
		try
		{
			inStm = _rsrcs.getAssets().open(fileInfo.getDatFilePath());
		}
		catch (IOException e)
		{
			// A failure to open the dat file reports code 3 together with the entry's name, like a
			// JSON failure.
			return ExecutingResult.createFailedResult(e, 3, fileInfo.getName());
		}

		DataInputStream dataInStm = new DataInputStream(inStm);
		// The inherited overload parses the JSON together with the dat stream; a null result means
		// the parse failed.
		FileContentResolver fcResolver = loadFile(root, dataInStm, resolver, exportBuilder);
		// Both streams are closed before the result is checked, and close errors are ignored.
		try { dataInStm.close(); } catch(IOException e) {}
		try { inStm.close(); } catch(IOException e) {}
		if (fcResolver == null)
		{
			return ExecutingResult.createFailedResult(null, 3, fileInfo.getName());
		}
		else
		{
			return ExecutingResult.createSucceedResult(fcResolver);
		}
	}

	//インスタンスを生成する
	public static PowerTestProgramFileInfoList create(Resources rsrcs, String assetsFilePath)
	{
		return new PowerTestProgramFileInfoList(rsrcs, assetsFilePath);
	}

	@Override
	public PowerTestProgramFileInfoList getPowerTestProgramFileInfoList() { return this; }
}
