/*
 * Drives a content download as a state machine on the handler's thread: each message reads
 * downloader.status, does one step, and usually posts another message to itself to continue.
 * States that wait on the version, file or zip AsyncTask re-post every 20 ms until the task is
 * FINISHED. The path runs from fetching version info (0, 21) and the download list (1, 2), through
 * a scan of every listed file against the external file map (3, 4, 5, 9), to downloading, CRC
 * checking and unzipping each selected file (6, 11, 7, 12, 10). Error branches show a dialog and
 * post nothing, so the machine stops there.
 */
package com.melvinor.snoopyJP;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

class DownloadStateHandler extends Handler
	{
		/**
		 * Holds the state the steps share: status, the running tasks, the file lists, fileIndex
		 * and the entries being worked on.
		 */
		final ContentDownloader downloader;

		DownloadStateHandler(ContentDownloader p_downloader)
		{
			downloader = p_downloader;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Local to one message, so it starts false each time; only the scene search in state 6
			// sets it.
			boolean flag = false;
			// each state does one step and posts a message to itself to run the next one
			switch ( downloader.status)
			{
				case 0:
					Log.d("BijDownloader", "download proccess start");
					// The version task started here is polled in state 21.
					downloader.fetchVersionInfo();
					downloader.status = 21;
					downloader.handler.sendEmptyMessageDelayed(0, 20L);
					break;

				case 21:
					if (downloader.versionTask.getStatus() == android.os.AsyncTask.Status.FINISHED)
					{
						downloader.errorReport = downloader.versionTask.getResult();
						Log.d("BijDownloader", "LISTNAME get");
						if (!downloader.errorReport.hasError())
						{
							downloader.baseUrl = downloader.versionTask.getResponse();
							String listName = downloader.baseUrl;
							String currentName;
							// Strips everything up to and including each '/', leaving the text
							// after the last one: 'a/b/list.txt' becomes 'b/list.txt', then
							// 'list.txt'. If baseUrl has no slash, dlListFileName is not assigned
							// here and keeps its previous value.
							for (;;)
							{
								int slashpos = listName.indexOf("/");
								if (0 > slashpos)
								{
									break;
								}

								currentName = listName.substring(slashpos + 1);
								listName = currentName;
								downloader.dlListFileName = currentName;
							}

							Log.d("BijDownloader", new StringBuilder(downloader.baseUrl).append("  ")
									.append(downloader.dlListFileName).toString());
							downloader.downloadFile(downloader.dlListFileName);
							downloader.status = 1;
						} else
						{
							// With a version error, state 2 runs next without the list having been
							// downloaded.
							downloader.status = 2;
						}
						downloader.versionTask = null;
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						break;
					}
					downloader.handler.sendEmptyMessageDelayed(0, 20L);
					break;

				case 1:
					if (downloader.fileTask.getStatus() != android.os.AsyncTask.Status.FINISHED)
					{
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						break;
					}
					downloader.errorReport = downloader.fileTask.getErrorHandler();
					// No break: once the list download has finished, control falls into state 2 in
					// the same message, with status still 1.
					Log.d("BijDownloader", "DLlist download FINISHED");

				case 2:
					try
					{
						// A true result ends the process at once by starting the activity, without
						// reading the external map or posting a message.
						if (downloader.readDownloadFileList(downloader.dlListFileName))
						{
							downloader.notifyActivityStart();
							break;
						}
					} catch (IOException e)
					{
						downloader.errorReport.setError(downloader.stepCode, 3, e.getMessage());
						downloader.showErrorDialog(downloader.errorReport);
						break;
					}

					try
					{
						downloader.readExternalFileMap(downloader.fileListFileName);
					} catch (IOException e)
					{
						downloader.status = 99;
						downloader.errorReport.setError(downloader.stepCode, 3, e.getMessage());
						downloader.showErrorDialog(downloader.errorReport);
						break;
					}

					if (downloader.downloadFileList == null)
					{
						if (downloader.errorReport.hasError())
						{
							downloader.showErrorDialog(downloader.errorReport);
							break;
						}
						// Reached when no list was produced and no error was recorded, so the
						// generic code 0002 is reported.
						downloader.errorReport.setError("0002", 1, "");
						downloader.showErrorDialog(downloader.errorReport);
					} else
					{
						downloader.fileTask = null;
						// pendingFlag is cleared before the scan in state 3, which sets it
						// whenever some file in the current mode still needs work.
						downloader.pendingFlag = false;
						downloader.status = 3;
						downloader.handler.sendEmptyMessage(0);
						break;
					}
					break;

				case 3:
					Log.d("BijDownloader", "_downloadFileIndex = " + downloader.fileIndex
							+ " , _downloadFileNum = " + downloader.fileCount);
					// After the last entry, a scan that found work saves the list and rewinds
					// fileIndex to 0 for the download pass in state 6; otherwise nothing needs
					// fetching and the activity starts.
					if (downloader.fileIndex >= downloader.fileCount)
					{
						if (downloader.pendingFlag)
						{
							SnoopysStreetFairActivity.runSystemThread(15002, null);
							try
							{
								downloader.writeDownloadFileList(downloader.fileListFileName);
							} catch (IOException e)
							{
								downloader.errorReport.setError(downloader.stepCode, 3, e.getMessage());
								downloader.showErrorDialog(downloader.errorReport);
								break;
							}
							downloader.fileIndex = 0;
							downloader.status = 6;
							downloader.handler.sendEmptyMessage(0);
						} else
						{
							downloader.notifyActivityStart();
						}
						break;
					}
					downloader.cachedEntry = downloader.downloadFileList.get(downloader.fileIndex);
					// Entries with extractFlag 1 have their external file deleted and their state
					// reset to 0; this does not set pendingFlag.
					if (downloader.cachedEntry.getExtractFlag() == 1)
					{
						downloader.deleteExternalFile(downloader.cachedEntry.getFileName());
						downloader.cachedEntry.setState(0);
						downloader.fileIndex++;
						downloader.handler.sendEmptyMessage(0);
						break;
					}
					// Without an external file map every entry counts as pending, whatever its
					// mode or scene.
					if (downloader.externalFileMap == null)
					{
						downloader.pendingFlag = true;
						downloader.fileIndex++;
						downloader.handler.sendEmptyMessage(0);
						break;
					}
					downloader.pendingEntry = downloader.externalFileMap.get(downloader.cachedEntry
							.getFileName());
					if (downloader.pendingEntry == null)
					{
						Log.d("BijDownloader", "m_scene = " + downloader.mode
								+ " _currentFileInfo.getScene() = "
								+ downloader.cachedEntry.getScene());
						// An entry is pending only when its scene bits overlap mode and, if
						// sceneList is set, some sceneList string contains the lowercased file
						// name as a substring; e.g. 'scene1/a.bij' matches file 'A.bij'. The same
						// test repeats in the branches below.
						if ((downloader.mode & downloader.cachedEntry.getScene()) != 0)
						{
							if (downloader.sceneList != null)
							{
								String filename = downloader.cachedEntry.getFileName().toLowerCase();
								Iterator iterator = downloader.sceneList.iterator();
								do
								{
									if (!iterator.hasNext())
									{
										break;
									}
									String listed = (String) iterator.next();
									if (listed.indexOf(filename) >= 0)
									{
										downloader.pendingFlag = true;
										break;
									}
								} while (true);
							} else
							{
								downloader.pendingFlag = true;
							}
						}
						downloader.fileIndex++;
						downloader.handler.sendEmptyMessage(0);
						break;
					}
					// The external map's state is copied onto the list entry first, so the checks
					// below start from the stored progress.
					downloader.cachedEntry.setState(downloader.pendingEntry.getState());
					Log.d("BijDownloader", "value : dl="
							+ Long.toHexString(downloader.cachedEntry.getValue()) + " map="
							+ Long.toHexString(downloader.pendingEntry.getValue()));
					// Different values mean the stored copy is stale; an entry in the current mode
					// is reset to state 0 so it is fetched again.
					if (downloader.cachedEntry.getValue() != downloader.pendingEntry.getValue())
					{
						if ((downloader.mode & downloader.cachedEntry.getScene()) != 0)
						{
							if (downloader.sceneList != null)
							{
								String filename = downloader.cachedEntry.getFileName().toLowerCase();
								Iterator iterator = downloader.sceneList.iterator();
								do
								{
									if (!iterator.hasNext())
									{
										break;
									}
									String listed = (String) iterator.next();
									if (listed.indexOf(filename) >= 0)
									{
										downloader.pendingFlag = true;
										break;
									}
								} while (true);
							} else
							{
								downloader.pendingFlag = true;
							}
							downloader.cachedEntry.setState(0);
						}
						downloader.fileIndex++;
						downloader.handler.sendEmptyMessage(0);
						break;
					}
					// A matching value with a missing file is handled the same way as a stale one.
					if (!downloader.externalFileExists(downloader.pendingEntry.getFileName()))
					{
						if ((downloader.mode & downloader.cachedEntry.getScene()) != 0)
						{
							if (downloader.sceneList != null)
							{
								String filename = downloader.cachedEntry.getFileName().toLowerCase();
								Iterator iterator = downloader.sceneList.iterator();

								do
								{
									if (!iterator.hasNext())
									{
										break;
									}
									String listed = (String) iterator.next();
									if (listed.indexOf(filename) >= 0)
									{
										downloader.pendingFlag = true;
										break;
									}
								} while (true);
							} else
							{
								downloader.pendingFlag = true;
							}
							downloader.cachedEntry.setState(0);
						}
						downloader.fileIndex++;
						downloader.handler.sendEmptyMessage(0);
						break;
					}
					// The file exists and its value matches; with no break, states 4 and 5 run in
					// this same message.
					downloader.status = 4;

				case 4:
					// An archive whose state lacks bit 2 and whose scene is active counts as
					// pending even though its file exists, so the download pass unzips it.
					if (downloader.cachedEntry.isUnzip()
							&& (downloader.cachedEntry.getState() & 2) == 0
							&& ((downloader.mode & downloader.cachedEntry.getScene()) != 0))
					{
						if (downloader.sceneList != null)
						{
							String filename = downloader.cachedEntry.getFileName().toLowerCase();
							Iterator iterator = downloader.sceneList.iterator();
							do
							{
								if (!iterator.hasNext())
								{
									break;
								}
								String listed = (String) iterator.next();
								if (listed.indexOf(filename) >= 0)
								{
									downloader.pendingFlag = true;
									break;
								}
							} while (true);
						} else
						{
							downloader.pendingFlag = true;
						}
					}
					downloader.status = 5;

				case 5:
					// A CRC check detours through state 9, which clears the check flags and
					// returns here.
					if (downloader.pendingEntry.needsCrcCheck())
					{
						downloader.status = 9;
					} else
					{
						// An archive not yet unzipped is marked downloaded (state 1), so state 11
						// unzips its local copy.
						if (downloader.cachedEntry.isUnzip() && (downloader.cachedEntry.getState() & 2) == 0)
						{
							downloader.cachedEntry.setState(1);
						} else if (downloader.cachedEntry.isUnzip())
						{
							downloader.cachedEntry.setExtractFlag(1);
						} else
						{
							downloader.cachedEntry.setState(3);
						}
						downloader.fileIndex++;
						downloader.status = 3;
						Log.d("BijDownloader", "exist in sd : "
								+ downloader.pendingEntry.getFileName());
					}
					downloader.handler.sendEmptyMessage(0);
					break;

				case 7:
					// Progress is reported on every poll while the file task runs.
					downloader.notifyProgress();
					if (downloader.fileTask.getStatus() != android.os.AsyncTask.Status.FINISHED)
					{
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						Log.d("BijDownloader", "BDL_STATUS_DOWNLOAD_FILE MESSAGE");
						break;
					}
					downloader.errorReport = downloader.fileTask.getErrorHandler();
					if (downloader.errorReport.hasError())
					{
						downloader.showErrorDialog(downloader.errorReport);
						break;
					}
					downloader.fileTask = null;
					Log.d("BijDownloader", "one file download FINISHED");
					// cachedEntry is the file just downloaded. A .bij archive not yet unzipped is
					// flagged for extraction and sent to state 12 by message. Any other file is
					// marked complete (state 3), fileIndex is advanced and the list is saved
					// before control falls into state 12.
					if (downloader.cachedEntry != null)
					{
						if (downloader.cachedEntry.isUnzip()
								&& (downloader.cachedEntry.getState() & 2) == 0
								&& downloader.cachedEntry.getFileName().indexOf(".bij") >= 0)
						{
							downloader.cachedEntry.setExtractFlag(1);
							try
							{
								downloader.writeDownloadFileList(downloader.fileListFileName);
							} catch (IOException e1)
							{
								downloader.errorReport.setError(downloader.stepCode, 3, e1.getMessage());
								downloader.showErrorDialog(downloader.errorReport);
								break;
							}
							downloader.status = 12;
							downloader.handler.sendEmptyMessage(0);
							break;
						}
						downloader.cachedEntry.setState(3);
						downloader.fileIndex++;
						try
						{
							downloader.writeDownloadFileList(downloader.fileListFileName);
						} catch (IOException e1)
						{
							downloader.errorReport.setError(downloader.stepCode, 3, e1.getMessage());
							downloader.showErrorDialog(downloader.errorReport);
							break;
						}
					}
					downloader.status = 12;

				case 12:
					// cachedEntry is still the downloaded file even when fileIndex has already
					// moved past it; a CRC mismatch removes the file and reports code 5.
					if (downloader.cachedEntry.needsCrcCheck())
					{
						Log.d("BijDownloader", "value : "
								+ Long.toHexString(downloader.cachedEntry.getValue()));
						if (downloader.computeCrc32(downloader.cachedEntry.getFileName()) != downloader.cachedEntry
								.getValue())
						{
							downloader.removeFile(downloader.cachedEntry.getFileName());
							downloader.errorReport.setError(downloader.stepCode, 5, null);
							downloader.showErrorDialog(downloader.errorReport);
							break;
						}

						downloader.cachedEntry.setNeedsCrcCheck(false);
					}
					// Archives go on to unzipAsset and state 10; everything else falls into state
					// 6 to pick the next file.
					if (downloader.cachedEntry.isUnzip() &&
							(downloader.cachedEntry.getState() & 2) == 0 &&
							downloader.cachedEntry.getFileName().indexOf(".bij") > 0)
					{
						downloader.cachedEntry.setExtractFlag(1);
						try
						{
							downloader.writeDownloadFileList(downloader.fileListFileName);
						} catch (IOException e2)
						{
							downloader.errorReport.setError(downloader.stepCode, 3, e2.getMessage());
							downloader.showErrorDialog(downloader.errorReport);
							break;
						}
						downloader.unzipAsset(downloader.cachedEntry.getFileName(), 2);
						downloader.status = 10;
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						Log.d("BijDownloader", "BDL_STATUS_DOWNLOAD_CHECK_CRC to BDL_STATUS_UNZIP MESSAGE");
						break;
					}
					downloader.status = 6;

				case 6:
					// Calls notifyFileIndex with the previous entry's name before loading the next
					// one. Entries already complete (state 3), flagged for extraction, or outside
					// mode are skipped; for the rest, sceneList decides as in state 3.
					while (downloader.fileIndex < downloader.fileCount)
					{
						downloader.notifyFileIndex(downloader.cachedEntry.getFileName());
						downloader.cachedEntry = downloader.downloadFileList
								.get(downloader.fileIndex);
						if (downloader.cachedEntry.getState() == 3
								|| downloader.cachedEntry.getExtractFlag() != 0
								|| (downloader.mode & downloader.cachedEntry.getScene()) == 0)
						{
							downloader.fileIndex++;
							continue;
						}
						if (downloader.sceneList != null)
						{
							String filename = downloader.cachedEntry.getFileName().toLowerCase();
							Iterator iterator = downloader.sceneList.iterator();
							do
							{
								if (!iterator.hasNext())
								{
									break;
								}
								String listed = (String) iterator.next();
								if (listed.indexOf(filename) >= 0)
								{
									flag = true;
									break;
								}
							} while (true);
						} else
						{
							flag = true;
						}
						if (flag)
						{
							// This break leaves only the while loop; both a found entry and the
							// end of the list fall into state 11.
							break;
						}
						downloader.fileIndex++;
					}

				case 11:
					Log.d("BijDownloader", "BDL_STATUS_SUSPENDFINISH");
					// Once every file is done and the activity is not suspended, the completion
					// info is written (a failure there is ignored), the activity starts and status
					// becomes 255. While suspended, it re-polls every 20 ms as state 11.
					if (downloader.fileIndex >= downloader.fileCount)
					{
						if (!SnoopysStreetFairActivity.isSuspend())
						{
							try
							{
								downloader.writeDlCompInfo(downloader.dlCompInfoFileName);
							} catch (Exception exception)
							{
							}
							downloader.notifyActivityStart();
							downloader.status = 255;
							break;
						}
						downloader.status = 11;
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						Log.d("BijDownloader", "BDL_STATUS_SUSPENDFINISH MESSAGE");
						break;
					}
					downloader.notifyFileIndex(downloader.cachedEntry.getFileName());
					// A .bij archive whose state has bit 1 set is already on disk and only needs
					// unzipping. Anything else is downloaded from its URL, which needs a
					// connection; without one, error 0004 is shown.
					if (!downloader.cachedEntry.isUnzip() ||
							(downloader.cachedEntry.getState() & 1) == 0 ||
							downloader.cachedEntry.getFileName().indexOf(".bij") < 0)
					{
						if (!SnoopysStreetFairActivity.isConnected())
						{
							downloader.errorReport.setError("0004", 1, "");
							downloader.showErrorDialog(downloader.errorReport);
							break;
						}
						downloader.downloadAsset(downloader.cachedEntry.getUrl());
						downloader.status = 7;
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						Log.d("BijDownloader", "BDL_STATUS_SUSPENDFINISH to BDL_STATUS_DOWNLOAD_FILE MESSAGE");
						break;
					}
					else
					{
						downloader.unzipAsset(downloader.cachedEntry.getFileName(), 2);
						downloader.status = 10;
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						Log.d("BijDownloader", "BDL_STATUS_SUSPENDFINISH to BDL_STATUS_UNZIP MESSAGE");
					}
					break;

				case 9:
					Log.d("BijDownloader", "downloaderMainProc start check crc");
					Log.d("BijDownloader", "value : "
							+ Long.toHexString(downloader.pendingEntry.getValue()));
					// Checks the existing external file named by pendingEntry; a mismatch removes
					// it and reports code 5.
					if (downloader.computeCrc32(downloader.pendingEntry.getFileName()) != downloader.pendingEntry
							.getValue())
					{
						downloader.removeFile(downloader.pendingEntry.getFileName());
						downloader.errorReport.setError(downloader.stepCode, 5, null);
						downloader.showErrorDialog(downloader.errorReport);
						break;
					}
					// Both flags are cleared so that state 5, run next, takes its non-CRC branch.
					downloader.cachedEntry.setNeedsCrcCheck(false);
					downloader.pendingEntry.setNeedsCrcCheck(false);
					downloader.status = 5;
					downloader.handler.sendEmptyMessage(0);
					break;

				case 10:
					downloader.notifyProgress();
					if (downloader.zipTask.getStatus() != android.os.AsyncTask.Status.FINISHED)
					{
						downloader.handler.sendEmptyMessageDelayed(0, 20L);
						Log.d("BijDownloader", "BDL_STATUS_UNZIP MESSAGE");
						break;
					}
					downloader.errorReport = downloader.zipTask.getReporter();
					// The zip task is released before its error is checked.
					downloader.zipTask = null;
					if (downloader.errorReport.hasError())
					{
						downloader.showErrorDialog(downloader.errorReport);
						break;
					}
					// A finished unzip marks the entry complete and saves the list, then state 6
					// moves on to the next entry.
					downloader.cachedEntry.setState(3);
					try
					{
						downloader.writeDownloadFileList(downloader.fileListFileName);
					} catch (IOException e3)
					{
						downloader.errorReport.setError(downloader.stepCode, 3, e3.getMessage());
						downloader.showErrorDialog(downloader.errorReport);
						break;
					}
					downloader.fileIndex++;
					downloader.status = 6;
					downloader.handler.sendEmptyMessageDelayed(0, 20L);
					Log.d("BijDownloader", "BDL_STATUS_UNZIP to BDL_STATUS_DOWNLOAD_START MESSAGE");
					break;

				// Shows the stored error dialog again each time a message arrives in this state.
				case 99:
					downloader.showErrorDialog(downloader.errorReport);
					break;

				case 255:
					// Terminal state: each further message starts the activity again.
					downloader.notifyActivityStart();
					break;

				default:
					break;
			}
		}
	}
