/*
 * Downloads a URL into a local file by splitting the byte range into up to ten parts. Each part is
 * fetched into its own temporary file on its own thread, and the temporaries are joined in order
 * once every part reports done. download blocks its caller and polls the part statuses once a
 * second. While it runs, a polling thread averages the parts' progress into a Swing dialog on
 * desktop or an Android dialog box. The static progressShown flag is shared by all instances, so
 * only one display starts at a time, and clearing it in hideProgress also ends those polling
 * threads.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.platform.DictionaryKeyValue;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class FileDownloader {
	/**
	 * download can lower this when parts would be smaller than minPartSize, and the lower value
	 * stays for later calls.
	 */
	public int partCount = 1; // 1-10, 1 means no parts, continuous
	
	public final long minPartSize = 500 * 1024; // 500 kb
	
	/**
	 * Indexed by part number, which is also the byte order used when merging.
	 */
	public ArrayList<DownloadPart> parts;
	public JProgressBar progressBar;
	public JDialog progressDialog;

	/**
	 * Creates a downloader that splits each download into several parts (equal index ranges) and
	 * downloads them in parallel.<br/>
	 * 
	 * At the end, all the parts are merged together<br/>
	 * 
	 * The partCount is the number of file segments that are downloaded in parallel. It can be 1-10;
	 * 1 means that the file is downloaded in one part, continuously.
	 * 
	 * @param partCount
	 */
	public FileDownloader(int partCount) {
		this.partCount = (int)Utility.clamp(1, 10, partCount);
	}
	
	/**
	 * This will download the url into the specifed file; the resulting file will be of size fileSize
	 * @param bundle
	 * @param url
	 * @param file
	 * @param fileSize
	 * @param isBackgroud
	 * @return true if all parts were downloaded and merged
	 */
	public boolean download(final String bundle, final String url, final FileHandle file, long fileSize, boolean isBackgroud) {
		try {
			
			// check to see if the part size is too small
			if((fileSize / partCount) < minPartSize) {
				// Example: a 1,200 KB file in 4 parts gives 300 KB each, below 500 KB, so the
				// count becomes 1,228,800 / 512,000 = 2 by integer division; files under 500 KB
				// give 0, raised to 1.
				partCount = (int)(fileSize / minPartSize);
				if(partCount == 0) {
					partCount = 1;
				}
			}
			
			// size of each part; the last part also takes the remainder
			long partSize = fileSize / partCount;
			parts = new ArrayList<DownloadPart>();
			
			// create each part, spaced appropriately
			for(int i=0;i<partCount;i++)
			{
				// set up the start position and end position
				long start = i * partSize;
				// Ranges are inclusive; with 2 parts of 614,400 bytes, part 0 covers 0 to 614,399
				// and the last part runs to fileSize - 1, taking any remainder.
				long end = start + partSize - 1;
				if(i == partCount - 1) { // last part
					end = fileSize - 1;
				}
				
				// Each part writes to the target path plus ".tmp" and its index in local storage,
				// so two downloads to the same file would use the same temporaries.
				DownloadPart f = new DownloadPart(url, Gdx.files.local(file.path() + ".tmp" + i), start, end);
				parts.add(f);
			}
			
			// Called before the part threads start, so the display is up while they run; it
			// returns at once for background downloads.
			startProgressUpdates(bundle, isBackgroud, parts, fileSize);
			
			// start the file parts downloading
			for (int i = 0; i < partCount; i++) {
				final DownloadPart f = parts.get(i);
				Thread part = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							f.download();
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception marks the part with status 3, which the polling loop
							// treats as failure.
							f.status = 3;
						}
					}
				});
				part.start();
			}
			
			// wait for all parts, then merge them
			while(true) {
				boolean haveError = false;
				boolean completedAll = true;
				for (int i = 0; i < partCount; i++) {
					DownloadPart f = parts.get(i);
					// status 3 or 4 aborts the download, status 2 marks a finished part
					if(f.status == 4 || f.status == 3) {
						haveError = true;
						break;
					}
					if(f.status != 2) {
						completedAll = false;
					}
				}
				
				if(haveError) {
					// One failed part fails the whole download and closes the progress display.
					hideProgress(isBackgroud);
					return false;
				}
				
				if(completedAll) {
					PlatformService.sleep(2000);
					
					// copy the contents of the parts into the final file
					for (int i = 0; i < partCount; i++) {
						DownloadPart f = parts.get(i);
						if(i == 0) {
							// The first part overwrites any existing file and the rest append, so
							// the file is rebuilt in byte order; each temporary is deleted after
							// its copy.
							file.write(f.fileSink.read(), false);
						} else {
							file.write(f.fileSink.read(), true);
						}
						f.fileSink.delete();
					}
					
					hideProgress(isBackgroud);
					System.out.println("File successfully downloaded: " + url);
					return true;
				}
				
				// Parts are checked once a second, so the caller waits until all of them finish or
				// one fails.
				PlatformService.sleep(1000);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			hideProgress(isBackgroud);
		}
		
		return false;
	}

	/**
	 * Static, so it is shared by every FileDownloader; it is set when a display starts and cleared
	 * by hideProgress.
	 */
	public static boolean progressShown;
	
	/**
	 * Shows progress only for a foreground download while no display is up; the average computed
	 * first skips the display if the parts already stand at 99 or more.
	 */
	public final void startProgressUpdates(final String bundle,final boolean background,final ArrayList<DownloadPart> partList, long byteSize) {
		if(background == true)return;
		if(progressShown){
			return;
		}

		// skip the progress bar when the download is nearly done
		int partProgress = 0;
		for (int i = 0; i < partCount; i++) {
			DownloadPart f = partList.get(i);
			partProgress += f.progress/partCount;
		}

		if(partProgress>=99) {
			return;
		}

		// Logged with ifResumed false; resumeProgress logs the same event with true.
		trackDownloadShown(bundle,background,false);

		progressShown=true;

		try {
			if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
				// The Swing dialog is built once and reused while progressBar is set; hideProgress
				// nulls it so the next display builds a new one.
				if(progressBar == null) {
					// start a progress dialog
					progressBar = new JProgressBar(0, 100);
					progressBar.setPreferredSize(new Dimension(175, 20));
					progressBar.setString("0 %");
					progressBar.setStringPainted(true);
					progressBar.setValue(0);
					progressDialog = new JOptionPane(progressBar, JOptionPane.INFORMATION_MESSAGE).createDialog(null, "Downloading...");
					// Non-modal, so the downloading thread keeps running while the dialog is
					// shown.
					progressDialog.setModal(false);
					progressDialog.setVisible(true);
				}
				
				// Each second the thread averages part progress, e.g. parts at 40 and 80 show 60,
				// and it exits at 99 or when hideProgress clears progressShown.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int progress;
						try {
							while(true) {
								progress = 0;
								for (int i = 0; i < partCount; i++) {
									DownloadPart f = partList.get(i);
									progress += f.progress;
								}
								progress /= partCount;

								if(progressBar != null) {
									progressBar.setValue(progress);
									progressBar.setString(progress + " %");
								}
								if(progress >= 99 || !progressShown) {
									break;
								}
								PlatformService.sleep(1000);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}}).start();
			} 
			else if(Gdx.app.getType() == Application.ApplicationType.Android) {

				AndroidProgressDialogBox.showDefault();

				new Thread(new Runnable() {
					@Override
					public void run() {

						int progress;
						try {
							while(true) {
								progress = 0;
								for (int i = 0; i < partCount; i++) {
									DownloadPart f = partList.get(i);
									progress += f.progress;
								}
								progress /= partCount;

								final int fProgress = progress;
								// The dialog is updated through runOnUIThread because this loop
								// runs on a background thread.
								com.taltavik.riextensions.utilities.Utility.runOnUIThread(new Runnable() {

									@Override
									public void run() {
										AndroidProgressDialogBox.getInstance().setProgress(fProgress);
									}
								});
								System.out.println("Setting progress of AAndroid progress dialog " + progress);
								if(progress >= 99 || !progressShown) {
									break;
								}
								PlatformService.sleep(1000);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}}).start();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void trackDownloadShown(String bundle,boolean isBackground,boolean ifResumed)
	{
		DictionaryKeyValue dictionary = new DictionaryKeyValue();
		dictionary.put("isBackground",Boolean.valueOf(isBackground));
		dictionary.put("isbackgroundToForeground",Boolean.valueOf(ifResumed));
		dictionary.put("bundle",bundle);

		AnalyticsManager.logEvent("downloadShown",dictionary, false);
	}
	
	/**
	 * Shows the display again for a download already under way, using the parts from the last
	 * download call; it does nothing before any download has created parts.
	 */
	public void resumeProgress(final boolean isBackgroud, String bundle){
		if(isBackgroud == true)return;
		if(parts == null || parts.size() == 0)return;

		if(progressShown) return; // progress bar is already shown

		// skip the progress bar when the download is nearly done
		int partProgress = 0;
		for (int i = 0; i < partCount; i++) {
			DownloadPart f = parts.get(i);
			partProgress += f.progress/partCount;
		}

		if(partProgress>=99) {
			return;
		}

		// tracking code
		trackDownloadShown(bundle,isBackgroud,true);

		progressShown = true;

		try {
			if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
				if(progressBar == null) {
					// start a progress dialog
					progressBar = new JProgressBar(0, 100);
					progressBar.setPreferredSize(new Dimension(175, 20));
					progressBar.setString("0 %");
					progressBar.setStringPainted(true);
					progressBar.setValue(0);
					progressDialog = new JOptionPane(progressBar, JOptionPane.INFORMATION_MESSAGE).createDialog(null, "Downloading...");
					progressDialog.setModal(false);
					progressDialog.setVisible(true);
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						int progress;
						try {
							while(true) {
								progress = 0;
								for (int i = 0; i < partCount; i++) {
									DownloadPart f = parts.get(i);
									progress += f.progress;
								}
								progress /= partCount;

								if(progressBar != null) {
									progressBar.setValue(progress);
									progressBar.setString(progress + " %");
								}
								if(progress >= 99 || !progressShown) {
									break;
								}
								PlatformService.sleep(1000);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}}).start();
			} else if(Gdx.app.getType() == Application.ApplicationType.Android) {

				// Unlike startProgressUpdates, the Android dialog here opens with a localized
				// title and message.
				AndroidProgressDialogBox.show(LocalizationManager.localize("Getting data from server"), LocalizationManager.localize("Please Wait..."));

				new Thread(new Runnable() {
					@Override
					public void run() {

						int progress;
						try {
							while(true) {
								progress = 0;
								for (int i = 0; i < partCount; i++) {
									DownloadPart f = parts.get(i);
									progress += f.progress;

								}
								progress /= partCount;

								final int fProgress = progress;

								com.taltavik.riextensions.utilities.Utility.runOnUIThread(new Runnable() {

									@Override
									public void run() {
										AndroidProgressDialogBox.getInstance().setProgress(fProgress);
									}
								});

								Debug.print("Setting progress of AAndroid progress dialog " + progress);

								if(progress >= 99 || !progressShown) {
									break;
								}
								PlatformService.sleep(1000);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}}).start();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the display for foreground downloads; background calls return before touching
	 * progressShown.
	 */
	public void hideProgress(final boolean isBackgroud){
		if(isBackgroud == true)return;
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if(progressDialog != null) {
				progressDialog.setVisible(false);
				// Both are nulled so the next display creates a fresh dialog.
				progressDialog = null;
				progressBar = null;
			}
		} else if(Gdx.app.getType() == Application.ApplicationType.Android) {  
			System.out.println("Hiding progress bar");

			// On Android the dismiss is posted only while a display is marked as shown.
			if(progressShown == false) return;

			com.taltavik.riextensions.utilities.Utility.runOnUIThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AndroidProgressDialogBox.dismiss();
					}
					catch (Exception e) {
						DictionaryKeyValue dictionary = new DictionaryKeyValue();
						dictionary.put("isBackground",Boolean.valueOf(isBackgroud));
						// A failed dismiss is reported as an analytics event and is not rethrown.
						AnalyticsManager.logEvent("DissmissException",dictionary, false);
						e.printStackTrace();
					}
				}
			}));
		}
		// Clearing the flag makes any polling thread stop at its next check and lets a new display
		// start.
		progressShown = false;
	}
}
