package com.motorola.vzw.vmm.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * This is the VMMDataDefines class. All the definitions used in Hux-VZCloud communication is defined here.
 * These defines should be used by VMMUtils library user application.
 * 
 */
public class VMMDataDefines implements Parcelable {

   private final String TAG = "VMMDataDefines";// log tag
   
   /*
    * All the variables used in Hux-VMMServer communication(VMM Service)
    */
   private String FILE_NAME                 = null;   // name of the file
   private String FILE_TYPE                 = null;   // type of file, MOVIE, PICTURE etc.
   private String MIME_TYPE                 = null;   // mime type of file
   /**
    * As an int, the largest size it can hold is 2,147,483,647 bytes, just under 2 GiB.
    */
   private int FILE_SIZE                    = 0;      // size of the file, 0 if unknown.

   private String ID_PATH_FILE              = null;   // id/path of file
   /**
    * The setters store any int without checking that it is 0 or 1.
    */
   private int IS_FOLDER                    = 0;      // 0 - is not a folder, 1 - is a folder. (default is 0)
   private String PARENT_PATH               = null;   // parent path of the file

   private String TRANSCODED_PATH           = null;   // transcoded path
   private String THUMBNAIL_FILE_PATH       = null;   // thumbnail file path
   private String VMM_CONTENT_TOKEN         = null;   // content token received from VMM Server
   
   /**
    * Constructor for VMMDataDefines.
    */
   public VMMDataDefines() {
	   Log.i(TAG, "VMM Data Defines constructed");
   }

   /**
    * VMMDataDefines constructor which reads Data from the Parcel passed as Argument.
    * 
    * @param in
    */
   public VMMDataDefines(Parcel in) {
      readFromParcel(in);
      Log.i(TAG, "VMM Data Defines constructed via Parcel");
   }

   /**
    * readFromParcel: reads Data from the Parcel passed as argument.
    * 
    * @param in
    */
   public void readFromParcel(Parcel in) {
	   // Fields are read in exactly the order writeToParcel writes them, with the two ints at the
	   // fourth and sixth positions among the strings. Any field added, removed or moved must
	   // change both methods the same way, or every later value is read from the wrong position.
	   FILE_NAME              = in.readString();
	   FILE_TYPE              = in.readString();
	   MIME_TYPE              = in.readString();
	   FILE_SIZE              = in.readInt();
	   ID_PATH_FILE           = in.readString();
	   IS_FOLDER              = in.readInt();
	   PARENT_PATH            = in.readString();
	   TRANSCODED_PATH        = in.readString();
	   THUMBNAIL_FILE_PATH    = in.readString();
	   VMM_CONTENT_TOKEN      = in.readString();
   }
   
   /**
    * No file descriptors are written to the parcel, so no content flags are reported.
    */
   @Override
   public int describeContents() {
      return 0;
   }
   
   /**
    * writeToParcel function writes the Data to the Parcel passed as argument.
    * 
    * @param out
    * @param flags
    */
   @Override
   public void writeToParcel(Parcel out, int flags) {
	   // The write order must mirror readFromParcel. Swapping a string with one of the ints here
	   // shifts the type of every field read after it.
	   out.writeString(FILE_NAME);
	   out.writeString(FILE_TYPE);
	   out.writeString(MIME_TYPE);
	   out.writeInt(FILE_SIZE);
	   out.writeString(ID_PATH_FILE);
	   out.writeInt(IS_FOLDER);
	   out.writeString(PARENT_PATH);
	   out.writeString(TRANSCODED_PATH);
	   out.writeString(THUMBNAIL_FILE_PATH);
	   out.writeString(VMM_CONTENT_TOKEN);
   }

   /**
    *  CREATOR is an instance of Parcelable.Creator which implements necessary interfaces.
    */
   public static final Parcelable.Creator<VMMDataDefines> CREATOR = new Parcelable.Creator<VMMDataDefines>() {
      // Delegates to the Parcel constructor, which reads the fields in writeToParcel order.
      @Override
      public VMMDataDefines createFromParcel(Parcel in) {
         return new VMMDataDefines(in);
      }

      @Override
      public VMMDataDefines[] newArray(int size) {
         // Elements start out null until the caller fills them.
         return new VMMDataDefines[size];
      }
   };
   
   /**
    * Sets FILE_NAME to fileName if it is not null.
    * 
    * @param fileName
    */
   public void setFileName(String fileName) {
	   // Every string setter here ignores null. Once a field holds a value, the setters cannot
	   // clear it back to null; only readFromParcel can.
	   Log.i(TAG, "setFileName fileName: "+fileName);
	   if (null != fileName) {
		   this.FILE_NAME = fileName;
	   } 
   }

   /**
    * Sets FILE_TYPE to fileType if it is not null.
    * 
    * @param fileType
    */
   public void setFileType(String fileType) {
	   Log.i(TAG, "setFileType fileType: "+fileType);
	   if (null != fileType) {
		   this.FILE_TYPE = fileType;
	   } 
   }

   /**
    * Sets MIME_TYPE to mimeType if it is not null.
    * 
    * @param mimeType
    */
   public void setMimeType(String mimeType) {
	   Log.i(TAG, "setMimeType mimeType: "+mimeType);
	   if (null != mimeType) {
		   this.MIME_TYPE = mimeType;
	   } 
   }

   /**
    * Sets FILE_SIZE to fileSize.
    * 
    * @param fileSize
    */
   public void setFileType(int fileSize) {
	   Log.i(TAG, "setFileType fileSize: "+fileSize);
	   // FILE_SIZE is assigned without any check, so zero and negative values are stored as given.
	   this.FILE_SIZE = fileSize;
   }
 
   /**
    * Sets ID_PATH_FILE to idPathFile if it is not null.
    * 
    * @param idPathFile
    */
   public void setIdPathFile(String idPathFile) {
	   Log.i(TAG, "setIdPathFile idPathFile: "+idPathFile);
	   if (null != idPathFile) {
		   this.ID_PATH_FILE = idPathFile;
	   } 
   }

   /**
    * Sets IS_FOLDER to isFolder.
    * 
    * @param isFolder
    */
   public void setIsFolder(int isFolder) {
	   Log.i(TAG, "setIsFolder isFolder: "+isFolder);
	   this.IS_FOLDER = isFolder;
   }

   /**
    * Sets PARENT_PATH to parentPath if it is not null.
    * 
    * @param parentPath
    */
   public void setParentPath(String parentPath) {
	   Log.i(TAG, "setParentPath parentPath: "+parentPath);
	   if (null != parentPath) {
		   this.PARENT_PATH = parentPath;
	   } 
   }

   /**
    * Sets TRANSCODED_PATH to transcodedPath if it is not null.
    * 
    * @param transcodedPath
    */
   public void setTranscodedPath(String transcodedPath) {
	   Log.i(TAG, "setTranscodedPath transcodedPath: "+transcodedPath);
	   if (null != transcodedPath) {
		   this.TRANSCODED_PATH = transcodedPath;
	   } 
   }

   /**
    * Sets THUMBNAIL_FILE_PATH to thumbanilFilePath if it is not null.
    * 
    * @param thumbanilFilePath
    */
   public void setThumbanilFilePath(String thumbanilFilePath) {
	   Log.i(TAG, "setThumbanilFilePath thumbanilFilePath: "+thumbanilFilePath);
	   if (null != thumbanilFilePath) {
		   this.THUMBNAIL_FILE_PATH = thumbanilFilePath;
	   } 
   }

   /**
    * Sets VMM_CONTENT_TOKEN to vmmContentToken if it is not null.
    * 
    * @param vmmContentToken
    */
   public void setVmmContentToken(String vmmContentToken) {
	   // Only whether a token is present is logged, never its value. setDownloadMediaContents
	   // masks it the same way.
	   Log.i(TAG, "setVmmContentToken vmmContentToken: "+(vmmContentToken != null ? "<set>" : null));
	   if (null != vmmContentToken) {
		   this.VMM_CONTENT_TOKEN = vmmContentToken;
	   } 
   }
   
   /**
    * setDeleteVosMediaContents function sets all the VOS Delete Media contents.
    * 
    * @param idPathFile
    * @param isFolder
    */
   public void setDeleteVosMediaContents(String idPathFile, int isFolder) {
	   Log.i(TAG, "setDeleteVosMediaContents idPathFile: "+idPathFile +
	   " isFolder: "+isFolder);

	   if (null != idPathFile) {
		   this.ID_PATH_FILE = idPathFile;
	   }
	   // IS_FOLDER is always overwritten, unlike the path, which keeps its old value when null is
	   // passed.
	   this.IS_FOLDER = isFolder;

   }

   /**
    * setDownloadMediaContents function sets all the Download Media contents.
    * Null string arguments leave the current values unchanged.
    * 
    * @param idPathFile
    * @param transcodedPath
    * @param vmmContentToken
    * @param fileType
    * @param parentPath
    * @param fileName
    * @param thumbnailFilePath
    * @param fileSize
    * @param mimeType
    */
   public void setDownloadMediaContents(String idPathFile, String transcodedPath, String vmmContentToken, 
		   String fileType, String parentPath, String fileName, 
		   String thumbnailFilePath, int fileSize, String mimeType) {
	   Log.i(TAG, "setDownloadMediaContents idPathFile: "+idPathFile +
			   " transcodedPath: "+transcodedPath+
			   " vmmContentToken: "+(vmmContentToken != null ? "<set>" : null)+
			   " fileType: "+fileType+
			   " parentPath: "+parentPath+
			   " fileName: "+fileName+
			   " thumbnailFilePath: "+thumbnailFilePath+
			   " fileSize: "+fileSize+
			   " mimeType: "+mimeType);

	   // Size is assigned even when it is zero, so passing 0 replaces a known size with "unknown".
	   // IS_FOLDER is not touched by this method.
	   this.FILE_SIZE = fileSize;
	   if (null != idPathFile) {
		   this.ID_PATH_FILE = idPathFile;
	   } 
	   if (null != transcodedPath) {
		   this.TRANSCODED_PATH = transcodedPath;
	   } 
	   if (null != vmmContentToken) {
		   this.VMM_CONTENT_TOKEN = vmmContentToken;
	   } 
	   if (null != fileType) {
		   this.FILE_TYPE = fileType;
	   } 
	   if (null != mimeType) {
		   this.MIME_TYPE = mimeType;
	   } 
	   if (null != parentPath) {
		   this.PARENT_PATH = parentPath;
	   } 
	   if (null != fileName) {
		   this.FILE_NAME = fileName;
	   } 
	   if (null != thumbnailFilePath) {
		   this.THUMBNAIL_FILE_PATH = thumbnailFilePath;
	   } 
   }

   /**
    * setGetFileInfoContents function sets the required VOS Media contents for 
    * get file info operation. 
    * 
    * @param idPathFile
    * @param fileType
    * @param isFolder 
    */
   public void setGetFileInfoContents(String idPathFile, String fileType, int isFolder) {
	   Log.i(TAG, "setGetFileInfoContents idPathFile: "+idPathFile +
			   " fileType: "+fileType+
			   "isFolder"+isFolder);

	   if (null != idPathFile) {
		   this.ID_PATH_FILE = idPathFile;
	   } 
	   if (null != fileType) {
		   this.FILE_TYPE = fileType;
	   }
	   // isFolder is stored even when both string arguments are null.
	   this.IS_FOLDER = isFolder;
   }
   
   /**
    * Getters return null for any string field that was never set or that arrived as null from a
    * parcel.
    */
   public String getFileName() {
      return FILE_NAME;
   }
   
   public String getFileType() {
      return FILE_TYPE;
   }
   
   public String getMimeType() {
      return MIME_TYPE;
   }
   
   public int getFileSize() {
      return FILE_SIZE;
   }
   
   public int getIsFolder() {
      return IS_FOLDER;
   }
   
   public String getIdPathFile() {
      return ID_PATH_FILE;
   }
   
   public String getTranscodedPath() {
      return TRANSCODED_PATH;
   }
   
   public String getThumbnailFilePath() {
      return THUMBNAIL_FILE_PATH;
   }
   
   public String getVmmContentToken() {
      return VMM_CONTENT_TOKEN;
   }
}
