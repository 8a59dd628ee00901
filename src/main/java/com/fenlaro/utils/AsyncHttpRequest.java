package com.fenlaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the game list from mUrl off the main thread, and stores the list and its images on the
 * device. When the download fails, it falls back to the copy bundled in the assets. The params are
 * ignored and the result is always null.
 */
public class AsyncHttpRequest extends AsyncTask<Object, Void, Object> implements MyConstants {

	private static final String TAG = "AsyncHttpRequest";
	private String mUrl;
	private Context context;
	
	/**
	 * Constructor without list field
	 * 
	 * @param ctx
	 * @param url
	 */
	public AsyncHttpRequest (Context ctx, String url) {
		context = ctx;
		mUrl = url;
	}
		
	@Override
	protected Object doInBackground(Object... params) {
		// Null here means the download failed, and processReceivedData then uses local or bundled
		// data.
		String dataContent = getDataFromUrl();
		processReceivedData(dataContent);
		return null;
	}
	
	/**
	 * Get data from URL
	 * 
	 * @return string content
	 */
	private String getDataFromUrl() {
		String dataContent = null;
		HttpURLConnection conn = null;
		try {
			//create connection
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			//set some properties
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();
			//get data from server
			InputStream is = conn.getInputStream();
			// The body is decoded as UTF-8 whatever charset the server declares.
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			int charRead;
			while ((charRead = reader.read()) != -1) {
				sb.append((char) charRead);
			}
			is.close();
			dataContent = sb.toString();
		} catch (Exception e) {
			// A non-success HTTP status makes getInputStream throw, so it ends here too and the
			// fallback is used.
			e.printStackTrace();
		} finally {
			// also closes what a failed read left open
			if (conn != null) {
				conn.disconnect();
			}
		}
		return dataContent;
	}
	
	/**
	 * process data of received
	 * @param dataContent data received from server
	 */
	private void processReceivedData(String dataContent) {
		try {
			//if dataContent is null then server error 
			//-> using data saved inside the application
			if (dataContent == null) {
				// create data file int the local area if it not exist
				File xmlFile = new File(XML_FILE);
				if (!xmlFile.getParentFile().exists()) {
					xmlFile.getParentFile().mkdirs();
				}
				// The bundled list is copied only once. An existing file, including one saved from
				// an earlier download, is kept.
				if (!xmlFile.exists()) {
					//get default xml saved from asset folder
					InputStream staticXmlFileIS = context.getAssets().open(ASSET_XML_LIST);
					Reader reader = new InputStreamReader(staticXmlFileIS, "UTF-8");
					StringBuffer sb = new StringBuffer();
					int charRead;
					while ((charRead = reader.read()) != -1) {
						sb.append((char) charRead);
					}
					staticXmlFileIS.close();
					//save default data to local area
					FileOutputStream fos = new FileOutputStream(xmlFile);
					OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
					try {
						osw.write(sb.toString());
					} finally {
						osw.close();
					}
				}
				// recreate image folder in the local area
				File imagesFolder = new File(IMAGE_FOLDER);
				if (!imagesFolder.exists() || imagesFolder.isDirectory()) {
					imagesFolder.delete();
					imagesFolder.mkdirs();
				}
				//readData from saved xml file & create images
				ArrayList<GameInfo> list = MyXMLReader.parse(context, new FileInputStream(new File(XML_FILE)));
				for(GameInfo info: list) {
					File image = new File(IMAGE_FOLDER+"/" + info.getImage());
					// If one bundled image cannot be opened, the exception ends the whole loop,
					// and the remaining images are skipped.
					if (!image.exists()) {
						savePicture(context.getAssets().open(ASSET_IMAGE + info.getImage()), image);
					}
				}
			} else {
			// server has list data -> parse xml data
				ArrayList<GameInfo> list = MyXMLReader.parse(context, dataContent);
				//for every game info from server, bitmap from url location is decoded and saved to local
				for (GameInfo info : list) {
					String imageURL = info.getImage();
					// get image name from url
					String imageName = imageURL.substring(imageURL.lastIndexOf('/') + 1);
					String imagePath = IMAGE_FOLDER + "/" + imageName;
					// create a file for saving bitmap
					File image = new File(imagePath);
					if (!image.getParentFile().exists()) {
						image.getParentFile().mkdirs();
					}
					if (!image.exists()) {
						// The server's image value is a path relative to WEB_SERVER_URL.
						savePicture(new URL(WEB_SERVER_URL + imageURL).openStream(), image);
					}
					// Keeps only the bare name, so the saved XML has the same form the fallback
					// branch joins with IMAGE_FOLDER and ASSET_IMAGE.
					info.setImage(imageName);
				}
		//write list info to local file
				 String xmlContent = MyXMLWriter.writeXml(list, ROOT);
				 File xmlFile = new File(XML_FILE);
				 FileOutputStream fos = new FileOutputStream(xmlFile);
				 OutputStreamWriter osw = new OutputStreamWriter(fos);
				 osw.write(xmlContent);
				 osw.close();
				 fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Save the picture read from the stream as a PNG file. The file is made only for a picture,
	 * so that one that can't be had is looked for again next time.
	 */
	private void savePicture(InputStream imageIS, File image) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(imageIS);
		imageIS.close();
		if (bitmap != null) {
			FileOutputStream imageOS = new FileOutputStream(image);
			// PNG is lossless, so the quality value 40 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 40, imageOS);
			imageOS.close();
			bitmap.recycle();
		}
	}
}
