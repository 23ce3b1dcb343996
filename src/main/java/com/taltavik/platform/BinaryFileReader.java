package com.taltavik.platform;

import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads text lines from an Inflater-compressed bundle file that starts with a 15-byte header.
 */
public class BinaryFileReader extends FileReader {
	
	public InputStream stream;
	public final int bufferSize = 2048;
	public Inflater inflater = new Inflater();
	public String pendingText = "";
	
	public BinaryFileReader(String filePath) throws IOException {
	    
	    // When the bundle path returns true, stream stays null and the reader must not be read or
	    // closed.
	    if(AssetsBundleManager.ensureBundleLoaded(filePath)) return;
	    
		stream = AssetsBundleManager.getBundleFile(filePath).read();
		byte[] b =  new byte[15];
		// Skips the 15-byte header ahead of the compressed data.
		stream.read(b);
		
		
	}

	@Override
	public void close() throws IOException{
		stream.close();
	}

	@Override
	public String readLine() throws IOException, DataFormatException {
		// Refills until a whole line is buffered, or until pendingText becomes null, which marks
		// end of data.
		while(pendingText != null && pendingText.indexOf('\n') == -1){
			fillBuffer(stream);
		}
		if(pendingText == null){
			return null;
		}
		String returnText = pendingText.substring(0, pendingText.indexOf('\n'));
		pendingText = pendingText.substring(pendingText.indexOf('\n') + 1);
        // Returned lines keep their trailing "\n".
        if(returnText != null)
            return returnText+"\n";
		return returnText;
	}

	public final void fillBuffer(InputStream stream) throws IOException, DataFormatException {
		if(!inflater.finished()){
			if(inflater.needsInput()){
				byte[] buffer = new byte[bufferSize];
				stream.read(buffer);
				inflater.setInput(buffer);
			}
			byte[] output = new byte[bufferSize];
			int unCompressedDataSize = inflater.inflate(output);
			pendingText+=(new String(output, 0, unCompressedDataSize, "utf-8"));
		} else {
			// At the end of the compressed data, only blank leftover text turns into the null end
			// marker.
			if(pendingText.trim().equals("")){
				pendingText = null;
			}
		}
	}
}
