/*
 * Wraps one shared Amazon S3 client in static methods that copy single objects between a bucket
 * and local files. Connect must run first: it builds the client once from the given key pair, and
 * later calls keep that first client even when given other keys. DownloadFile and UploadFile
 * report success as a boolean and return false on any exception, including the null client when
 * Connect was never called.
 */
package com.welviria.MfAWS;

import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MfAWS 
{
	static AmazonS3Client s3Client = null;
	
	public static boolean Connect(String pAccessKey, String pPassword)
	{
		if(s3Client == null)
		{
			s3Client = new AmazonS3Client( new BasicAWSCredentials(pAccessKey, pPassword) );
		}	
		return true;
	}
	
	public static boolean Disconnect()
	{
		return true;
	}
	
	public static boolean DownloadFile(String bucketName, String filePath, String fileName)
	{	
		try 
        {
			// The object is looked up by fileName in the bucket, and filePath is only the local
			// destination, which FileOutputStream overwrites if it already exists.
			S3Object object = s3Client.getObject(new GetObjectRequest(bucketName, fileName));			
			File file = new File(filePath);
			try (InputStream reader = new BufferedInputStream(object.getObjectContent());
				OutputStream writer = new BufferedOutputStream(new FileOutputStream(file)))
			{
				int read = -1;

				// Copies one byte per read call, and the buffered wrappers keep this from costing
				// a stream call per byte.
				while ( ( read = reader.read() ) != -1 ) 
				{
				   writer.write(read);
				}

				writer.flush();
			}
			return true;
		}
        catch(Exception ex)
		{	
        	Log.e("[MF_LOG]", "Download Failure  " +filePath + " " +ex.getMessage());
			return false;
		}
	}
	
	public static boolean UploadFile(String bucketName, String filePath, String fileName)
	{
		boolean ok = false;
		try
		{
			// Here fileName becomes the object key and filePath is the local source file.
			PutObjectRequest por = new PutObjectRequest(bucketName, fileName, new File(filePath));
			s3Client.putObject(por);		
			ok = true;  
		}
		catch(Exception ex)
		{
			return ok;
		}	
		return ok;
	}
}
