/*
 * Fetches a URL over HttpURLConnection either as text, joined line by line with "\n", or saved to
 * a file through FileUtils. The text variant reuses the instance fields line, strBuffer and
 * bufferReader, so one instance should serve one call at a time.
 */
package com.mideto.apptecher.Model.netcore.coreUtilities;

import com.mideto.apptecher.Model.netcore.Files.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	String line = null;
	StringBuffer strBuffer = new StringBuffer();
	BufferedReader bufferReader = null;

	//可读取指定的文件，失败时返回 null
	public String downloadFiles(String url)
	{
		// Clearing the shared buffer keeps text from an earlier call out of this result.
		strBuffer.setLength(0);
		try
		{
			InputStream stream = getInputStreamFromUrl(url);
			bufferReader = new BufferedReader(new InputStreamReader(stream));
			while((line = bufferReader.readLine()) != null)
				strBuffer.append(line + "\n");
		}
		catch(Exception e)
		{
			System.out.println("读取数据异常:" + e);
			return null;
		}
		finally
		{
			try
			{
				bufferReader.close();
			}
			catch(Exception e)
			{
				// A failed close appends this marker to the returned text.
				strBuffer.append("something is wrong!!");
				e.printStackTrace();
			}
		}
		return strBuffer.toString();
	}


	//可下载指定的文件
	public int downloadFiles(String fileUrl, String filePath, String fileName)
	{
		File result_file = null;
		try
		{
			// Returns 1 without downloading if the file already exists, -1 on an exception or when
			// no file was written, and 0 after a successful write.
			if(FileUtils.isFileExist(fileName, filePath))
				return 1;
			InputStream in_stream = getInputStreamFromUrl(fileUrl);
			result_file = FileUtils.write2SDFromInput(filePath, fileName, in_stream);
		}
		catch(Exception e)
		{
			System.out.println("读写数据异常:" + e);
			return -1;
		}
		if(result_file == null) 
			return -1;
		else 
			return 0 ;
	}

	public InputStream getInputStreamFromUrl(String urlStr)throws IOException
	{
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		return conn.getInputStream();
	}
}
