/*
 * Provides file helpers for caching images on disk, on top of an async client whose response
 * callbacks do nothing. saveFile writes either a stream or a byte array into a folder, creating
 * the folder first. delete clears a cache folder of every plain file whose name is not in an
 * exclude list. The constructor sets only IMG_KEY.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsyncClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoadingImageLoaded extends PZAsyncClient
{

	private final String IMG_KEY;

	public LoadingImageLoaded(String url)
	{
		IMG_KEY = "loading_img_url";
	}

	/**
	 * filePath must end with a separator, because names are joined to it by plain concatenation,
	 * e.g. "/cache/" + "a.png".
	 */
	private void delete(String filePath, List<String> excludeName)
	{
		File catchDir = new File(filePath);

		List<String> catchImages = new ArrayList<String>();
		// 筛选出不需要更新的图片
		if (catchDir.exists() && catchDir.isDirectory())
		{
			// Subfolders are left alone; only plain files not named in excludeName are collected
			// for deletion.
			File[] files = catchDir.listFiles();
			for (File file : files)
			{
				if (file.isFile() && !excludeName.contains(file.getName()))
				{
					catchImages.add(file.getName());
				}
			}
		}
		// 删除缓存图片
		if (catchImages != null && !catchImages.isEmpty())
		{
			for (String fileName : catchImages)
			{
				File file = new File(filePath + fileName);
				file.delete();
			}
			return;
		}
	}

	/** 文件是否存在 */
	private boolean isFileExist(String filePath, String fileName)
	{
		// Uses the same plain concatenation as delete, so filePath needs a trailing separator.
		File file = new File(filePath + fileName);

		if (file.exists()) { return true; }

		return false;
	}

	/** 判断文件夹是否存在 */
	private boolean isFolderExist(String directoryPath)
	{
		// mkdir creates only the last folder level, so this returns false when a parent folder is
		// missing.
		File dir = new File(directoryPath);
		// 判断文件夹是否存在,如果不存在则创建文件夹
		return (dir.exists() && dir.isDirectory()) ? true : dir.mkdir();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{

	}

	/** 保存输入流到文件 */
	protected void saveFile(InputStream in, String direName, String fileName) throws IOException
	{
		// If the folder cannot be made, the method returns without writing and without throwing.
		boolean existFlag = isFolderExist(direName);

		if (existFlag)
		{
			File file = new File(direName, fileName.trim());
			// createNewFile does nothing when the file exists; FileOutputStream then overwrites it
			// from the start.
			file.createNewFile();
			try
			{
				FileOutputStream fos = new FileOutputStream(file);
				try
				{
					// Copies in 1 KB chunks until read returns -1; the nested finally blocks close
					// the file stream, then the input stream, even if a write throws.
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len);
					}
				}
				finally
				{
					fos.close();
				}
			}
			finally
			{
				in.close();
			}
		}
	}

	/** 保存字节流 */
	protected void saveFile(byte[] b, String direName, String fileName) throws IOException
	{
		boolean existFlag = isFolderExist(direName);

		// A null array or a folder that cannot be made turns this into a silent no-op.
		if (existFlag && b != null)
		{
			File file = new File(direName, fileName.trim());
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				fos.write(b, 0, b.length);
			}
			finally
			{
				fos.close();
			}
		}
	}

}
