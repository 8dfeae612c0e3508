/*
 * Locates, checks and prepares on-disk space for downloaded package files. getCachedApk and
 * getFreeStorageOfSize both try each external storage root from getAvailableSDCards first, at
 * root/packageName/tmpDownload, and then fall back to filesDir/tmpDownload. A cached file is
 * accepted only when its MD5, hex-encoded by getFileMD5, matches the given digest ignoring case. A
 * directory is accepted only when getAvailableSizeOf reports more free bytes than requested. The
 * chosen file or directory is then passed to chmod, which runs a shell command with the shared
 * FileAccessMode string.
 */
package com.seltedor.land;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 文件操作工具类
 */
public class FileUtils {
	/**
	 * Mode given to chmod for every path this class hands back; makeFileAccessable, getCachedApk
	 * and both storage finders all use it.
	 */
	final private String FileAccessMode = "775";
	
	/**
	 * 修改文件权限
	 * @param mode
	 * @param file
	 * @return
	 */
	public boolean chmod(String mode, String file) {
        String command = null;
        boolean result = true;
        
        try {
            // Mode and path are joined with spaces into one string, which Runtime.exec splits on
            // whitespace into the program name and its arguments.
            command = "chmod " + mode + " " + file;
            // True means the command ran, not that the mode changed. The process is waited for and
            // destroyed, which closes its streams.
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
            process.destroy();
        } catch (IOException e) {
            DebugLog(e.toString());
            result = false;
        } catch (Exception e) {
        	DebugLog(e.toString());
        	result = false;
		}
        return result;
    }
	
    /**
     * 将文件设置为所有权限开放 
     * @param file 		将要开放权限的文件
     */
	public boolean makeFileAccessable(String file) {
		return chmod(FileAccessMode, file);
	}
	
	/**
	 * 获得已经缓存的apk
	 * @param packageName
	 * @param filesDir
	 * @param apkName
	 * @param apkMd5
	 * @return
	 */
	public String getCachedApk(String packageName, String filesDir, String apkName, String apkMd5) {
		String ret = null;
		//如果md5为空 不需要找tmp目录
		String md5 = apkMd5;
		// A blank digest returns null before any disk access, since there is nothing to verify a
		// file against.
		if (md5.trim().length() == 0) {
			return ret;
		}
		
		//检查外储
		ArrayList<String> pathArr = getAvailableSDCards();
		// Cards are tried in the order getAvailableSDCards returns them, primary first; the first
		// readable regular file whose digest matches wins and ends the loop.
		for (int i = 0; i < pathArr.size(); i++) {
			String storagePath = getOuterTmpDownload(pathArr.get(i), packageName) + "/" + apkName;
			File tmpFile = new File(storagePath);
	        if (!tmpFile.exists() || !tmpFile.canRead() || !tmpFile.isFile()) {
	        	continue;
	        }
			// getFileMD5 gives null when the file cannot be read, which is treated the same as a
			// mismatch.
			String curMd5 = getFileMD5(storagePath);
			if (curMd5 != null && curMd5.length() > 0) {
				if (curMd5.equalsIgnoreCase(md5)) {
					ret = storagePath;
					break;
				}
			}
		}
		
		//检查内存
		if (ret == null) {
			// The internal directory is only checked when no external copy matched, so an external
			// match always takes precedence.
			String storagePath = getInnerTmpDownload(filesDir) + "/" + apkName;
			File tmpFile = new File(storagePath);
	        // 查看文件是否存在，如果存在则验证md5
	        if (tmpFile.exists() && tmpFile.canRead() && tmpFile.isFile()) {
	        	String curMd5 = getFileMD5(storagePath);
				if (curMd5 != null && curMd5.length() > 0) {
					if (curMd5.equalsIgnoreCase(md5)) {
						ret = storagePath;
					}
		        }
			}
		}
        
        //开放文件访问权限
        if (ret != null) {
        	// The chmod result is not checked; the path is returned even if the mode could not be
        	// changed.
        	chmod(FileAccessMode, ret);
        }
        return ret;
	}
	
	/**
	 * 获得一个tmpDownload文件夹，优先使用外存，外存没有内存读写
	 * @param packageName 游戏的包名
	 * @param fileSize 要申请的空间大小
	 * @return
	 */
	public GetStorageResult getFreeStorageOfSize(String packageName, String filesDir, long fileSize) {
		GetStorageResult result = getOuterFreeStorage(packageName, fileSize);
		// Any non-zero external code falls through to the internal directory, whose result (0 or
		// 2) replaces it, so code 1 never reaches the caller.
		if (result.result != 0) {
			result = getInnerFreeStorage(filesDir, fileSize);
		}
		return result;
	}
	
	/**
	 * 获取文件md5
	 * @param filePath
	 * @return
	 */
	public String getFileMD5(String filePath) {  
		String ret = null;
        File file = new File(filePath);  
  
        // 如果不存在或者不是文件则直接返回null  
        if (!file.exists() || !file.isFile()) {
        	DebugLog("getFileMD5, file not exists: " + filePath);
            return ret;
        }  
  
        FileInputStream in = null;
        // Reads in 1024-byte chunks so the whole file never has to be held in memory.
        byte buffer[] = new byte[1024];  
        int len; 
        try {  
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);  
            while ((len = in.read(buffer, 0, 1024)) != -1) {  
                digest.update(buffer, 0, len);  
            }
            // Closing here and again in finally is harmless, because a second close on a
            // FileInputStream does nothing.
            in.close();  
            
            // The 16-byte digest becomes a 32-character uppercase hex string; getCachedApk
            // compares ignoring case, so a lowercase expected digest also matches.
            ret = byteArrayToHex(digest.digest());
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return ret;
    }
	
	/**
	 * 删除目录下所有文件，不删除目录
	 * @param path 需要删除文件的目录
	 */
    public void deleteFileInDir(String path) {
        File root = new File(path);  
        if(root.exists() && root.isDirectory()){
            File[] files = root.listFiles();  
            // Files are deleted and subdirectories are emptied recursively, but every directory
            // itself stays in place; failed deletes are ignored.
            for(File file : files) {  
                if(file.isFile()) {  
                    file.delete();  
                } else if (file.isDirectory()) {  
                	deleteFileInDir(file.getAbsolutePath());  
                }  
            }  
        }
    }
	
	/**
	 * 获取存储返回结果
	 */
	class GetStorageResult {
		/**
		 * 0 means space was found, 1 means no external storage, 2 means not enough space;
		 * storagePath is set only on 0.
		 */
		int result;
		public String storagePath;
	}

	/**
	 * 获取外存空闲空间，优先使用
	 * 
	 * @param packageName
	 * @param fileSize
	 *            要申请的空间大小
	 * @return 是否成功找到外部空间，如果成功将外部目录赋值
	 */
	private GetStorageResult getOuterFreeStorage(String packageName,
			long fileSize) {
		ArrayList<String> pathArr = getAvailableSDCards();
		GetStorageResult result = new GetStorageResult();
		// Starts at 2 so that if every card fails to create its directory or lacks space, "not
		// enough space" is what remains.
		result.result = 2;// 空间不足

		if (pathArr.size() == 0) {
			result.result = 1;// 无外储
		} else {
			for (int i = 0; i < pathArr.size(); i++) {
				String storagePath = getOuterTmpDownload(pathArr.get(i),
						packageName);
				File storageDir = new File(storagePath);
				// The directory is created on demand; a card where it cannot be created is
				// skipped.
				if (storageDir.exists() || storageDir.mkdirs()) {
					long availableSize = getAvailableSizeOf(storagePath);
					// The comparison is strict: with 100 MB free and a 100 MB request, this card
					// is refused and the next one is tried.
					if (availableSize > fileSize) {
						result.result = 0;
						result.storagePath = storagePath;
						// 开放目录访问权限
						chmod(FileAccessMode, storagePath);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取内存空闲空间，外部无可用空间时使用
	 * 
	 * @param filesDir
	 * @param fileSize
	 *            要申请的空间大小
	 * @return 是否成功找到内部空间，如果成功将内部目录赋值
	 */
	private GetStorageResult getInnerFreeStorage(String filesDir,
			long fileSize) {
		GetStorageResult result = new GetStorageResult();
		result.result = 2;// 空间不足

		// There is a single candidate and no loop, so this method only ever returns 0 or 2.
		String storagePath = getInnerTmpDownload(filesDir);
		File storageDir = new File(storagePath);
		if (storageDir.exists() || storageDir.mkdirs()) {
			long availableSize = getAvailableSizeOf(storagePath);
			if (availableSize > fileSize) {
				result.result = 0;
				result.storagePath = storagePath;
				// 开放目录访问权限
				chmod(FileAccessMode, storagePath);
			}
		}
		return result;
	}

	private String getOuterTmpDownload(String outerStorage, String packageName) {
		return outerStorage + "/" + packageName + "/"
				+ "tmpDownload";
	}

	private String getInnerTmpDownload(String filesDir) {
		return filesDir + "/" + "tmpDownload";
	}
	
	/**
	 * 获取存储卡的挂载点
	 * @return
	 */
	private ArrayList<String> getAvailableSDCards() {
		
		String state = Environment.getExternalStorageState();
		ArrayList<String> sdCardPaths = new ArrayList<String>();

		// Read-only mounts are listed too; getOuterFreeStorage then skips them when mkdirs fails.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// 主存储，外存
			File primaryExternalStorage = Environment
					.getExternalStorageDirectory();
			// Siblings of the primary directory are probed as extra cards: for a primary of
			// /storage/emulated/0, the other readable, non-empty subdirectories of
			// /storage/emulated are added.
			String externalStorageRootDir = primaryExternalStorage.getParent();
			if (externalStorageRootDir == null) {
				sdCardPaths.add(primaryExternalStorage.getAbsolutePath());
			} else {
				sdCardPaths.add(primaryExternalStorage.getAbsolutePath());
				File externalStorageRoot = new File(externalStorageRootDir);
				File[] files = externalStorageRoot.listFiles();
				// A parent that can't be listed gives null; the primary is then the only card.
				if (files == null) {
					files = new File[0];
				}

				for (File file : files) {
					if (file.isDirectory() && file.canRead()) {
						// Only non-empty directories count, so empty mount points are left out.
						if (file.listFiles().length > 0) {
							if (!file.getAbsolutePath().equals(
									primaryExternalStorage.getAbsolutePath())) {
								sdCardPaths.add(file.getAbsolutePath());
							}
						}
					}
				}
			}
		}
		for (int i = 0; i < sdCardPaths.size(); i++) {
			DebugLog("External Storage: " + sdCardPaths.get(i));
		}

		return sdCardPaths;
	}

	/**
	 * 得到指定的外部卡空间的总大小
	 * @param storagePath
	 * @return
	 */
	public long getTotalSizeOf(String storagePath) {
		if (!isValidStoragePath(storagePath)) {
			return 0;
		}

		StatFs stat = new StatFs(storagePath);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// StatFs counts blocks, and bytes are blocks times block size, e.g. 1000 blocks of 4096
		// bytes gives 4,096,000; both are held as long before multiplying.
		return totalBlocks * blockSize;
	}

	/**
	 * 得到指定的外部卡空间的可用的大小
	 * @param storagePath
	 * @return
	 */
	public long getAvailableSizeOf(String storagePath) {
		// An invalid path yields 0, so the "available > fileSize" check in the storage finders
		// rejects it for any non-negative request.
		if (!isValidStoragePath(storagePath)) {
			return 0;
		}

		StatFs stat = new StatFs(storagePath);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	/**
	 * 判断文件是否是链接文件
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private boolean isSymlink(File file) throws IOException {
		if (file == null) {
			throw new NullPointerException("File must not be null");
		}
		File canon;
		// Only the parent is made canonical, so a link in the last name component makes the
		// canonical and absolute paths differ, while links higher up do not.
		if (file.getParent() == null) {
			canon = file;
		} else {
			File canonDir = file.getParentFile().getCanonicalFile();
			canon = new File(canonDir, file.getName());
		}
		return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
	}
	
	/**
	 * 检查是否是有效的存储位置, 只有当存储路径存在、是目录并且不是一个符号链接才认为是有效的
	 * 
	 * @return 
	 */
	private boolean isValidStoragePath(String storagePath) {
		if (TextUtils.isEmpty(storagePath)) {
			return false;
		}

		File file = new File(storagePath);
		boolean isSymLink = false;
		try {
			// If resolving the path throws, isSymLink stays false, and the path is then judged
			// only on existing and being a directory.
			isSymLink = isSymlink(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file.exists() && file.isDirectory() && !isSymLink;
	}
	
	/**
	 * 直接将byte数组转换为hex码
	 * @param byteArray
	 * @return
	 */
	private String byteArrayToHex(byte[] byteArray) {  
		char[] hexDigits = {  
			'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };  
		char[] resultCharArray =new char[byteArray.length * 2];  
		int index = 0;  
		for (byte b : byteArray) {
			// The byte is sign-extended to an int, and masking with 0xf after the shift keeps only
			// the high nibble; byte 0xA3 (-93) gives 'A' and then '3'.
			resultCharArray[index++] = hexDigits[b>>> 4 & 0xf];  
			resultCharArray[index++] = hexDigits[b& 0xf];  
		} 
	    return new String(resultCharArray);  
	}
	
	/**
	 * 复制单个文件
	 * @param oldPath  String  原文件路径  如：c:/fqf.txt
	 * @param newPath  String  复制后路径  如：f:/fqf.txt
	 * @return  boolean
	 */
	public boolean copyFile(String oldPath, String newPath) { 
		boolean result = false;
		try { 
			File newfile = new File(newPath);
			// The target is deleted and recreated before the source is checked, so a missing
			// source leaves an empty target behind and returns false.
			if (newfile.exists())
				newfile.delete();
			
			if(newfile.createNewFile() == false){
				return false;
			} 
			
			File oldfile = new File(oldPath);
			if(oldfile.exists() == false){
				return false;
			}
			
			int byteread = 0; // 读取的字节数
			InputStream inStream = new FileInputStream(oldPath); // 读入原文件
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			
			try {
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
			} finally {
				fs.close();
				inStream.close();
			}
			
			return true;
		} catch (Exception e) {
			DebugLog("copy one file fail"); 
			DebugLog(e.toString());
		}
		return result;
	}
	
	private void DebugLog(String logContent) {
		Log.d("FileUtils", logContent);
	}
}
