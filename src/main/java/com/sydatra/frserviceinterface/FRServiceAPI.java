/*
 * Declares the face-recognition service's remote calls and carries them between processes over
 * Binder. A caller turns the service's IBinder into this interface with Stub.asInterface. Inside
 * the same process this returns the Stub object itself, so calls are plain Java calls. Elsewhere
 * it returns a Proxy, which writes the interface token and the arguments into a Parcel, sends them
 * under the method's TRANSACTION_ code and reads the reply. On the service side, Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the implementation, then writes a
 * no-exception header followed by the result. Both processes must agree on the descriptor, the
 * code numbering and the field order of every call.
 */
package com.sydatra.frserviceinterface;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The face-recognition service API, bound by FRServiceGateway and implemented by FRServiceAPIStub.
 */
public interface FRServiceAPI extends IInterface {
    /**
     * Code FIRST_CALL_TRANSACTION + 0. It takes no arguments, and the reply carries one int after
     * the exception header.
     */
    public int getStatus() throws RemoteException;

    /**
     * Code + 1. The call is void, yet it blocks until the service returns, because the Proxy sends
     * every call with flags 0.
     */
    public void requestStatus() throws RemoteException;

    /**
     * Code + 2. The version crosses as a Parcel string, which keeps a null value null on the
     * caller's side.
     */
    public String getVersion() throws RemoteException;

    /**
     * Code + 3. The path array is written before the priority, and a null array reaches the
     * service as null.
     */
    public void processFiles(String[] files, int priority) throws RemoteException;

    /**
     * Code + 4. Only the listener's binder crosses the process boundary; the service side wraps it
     * again with FRServiceListener.Stub.asInterface.
     */
    public void addListener(FRServiceListener listener) throws RemoteException;

    /**
     * Code + 5. It uses the same encoding as addListener, and a null listener is sent as a null
     * binder.
     */
    public void removeListener(FRServiceListener listener) throws RemoteException;

    /**
     * Code + 6. The processing listener crosses as its binder, or as a null binder when null is
     * passed.
     */
    public void addProcessingListener(FRServiceProcessingListener listener) throws RemoteException;

    /**
     * Code + 7. This is the counterpart of addProcessingListener and has the same layout on the
     * wire.
     */
    public void removeProcessingListener(FRServiceProcessingListener listener) throws RemoteException;

    /**
     * Code + 8. The highlight-reel listener is written as a strong binder reference.
     */
    public void addHighlightReelListener(FRServiceHighlightReelListener listener) throws RemoteException;

    /**
     * Code + 9. It is encoded like addHighlightReelListener but sent under its own code.
     */
    public void removeHighlightReelListener(FRServiceHighlightReelListener listener) throws RemoteException;

    /**
     * Code + 10. It takes no arguments, and the Proxy rebuilds each element through
     * FRMedia.CREATOR; a null array from the service arrives as null.
     */
    public FRMedia[] getMediaList() throws RemoteException;

    /**
     * Code + 11. mediaType travels as a single int.
     */
    public FRMedia[] getMediaListByType(int mediaType) throws RemoteException;

    /**
     * Code + 12. The ids are written as a long array, length first, so a null array is preserved
     * as null.
     */
    public FRMedia[] getMediaListByIds(long[] mediaIds) throws RemoteException;

    /**
     * Code + 13. It takes no arguments, and the reply is decoded like the one for getMediaList.
     */
    public FRMedia[] getUntaggedMediaList() throws RemoteException;

    /**
     * Code + 14. personId is written as one long.
     */
    public FRMedia[] getMediaListByPersonId(long personId) throws RemoteException;

    /**
     * Code + 15. personId is written before mediaType, and the service reads them in that order.
     */
    public FRMedia[] getMediaListByPersonIdAndType(long personId, int mediaType) throws RemoteException;

    /**
     * Code + 16. The reply holds 1 followed by the media, or only 0, so a missing item reaches the
     * caller as null rather than as an error.
     */
    public FRMedia getMediaById(long mediaId) throws RemoteException;

    /**
     * Code + 17. The path is a Parcel string, so null can be sent.
     */
    public FRMedia getMediaByPath(String path) throws RemoteException;

    /**
     * Code + 18. A void call that carries one long.
     */
    public void removeMedia(long mediaId) throws RemoteException;

    /**
     * Code + 19. This is the batch form of removeMedia, with all ids in one long array.
     */
    public void removeMedias(long[] mediaIds) throws RemoteException;

    /**
     * Code + 20. The boolean crosses as an int, 1 or 0, and the Proxy treats any nonzero value as
     * true.
     */
    public boolean isFileProcessed(String filePath) throws RemoteException;

    /**
     * Code + 21. The bitmap is flattened into the reply after a presence int, so the whole image
     * travels within one Binder transaction.
     */
    public Bitmap getMediaThumbnail(long mediaId) throws RemoteException;

    /**
     * Code + 22. The result is raw bytes written with writeByteArray, and a null array arrives as
     * null.
     */
    public byte[] getMediaThumbnailAsJpeg(long mediaId) throws RemoteException;

    /**
     * Code + 23. An FRPerson array, with no arguments.
     */
    public FRPerson[] getPersonsList() throws RemoteException;

    /**
     * Code + 24. The reply is decoded the same way as for getPersonsList.
     */
    public FRPerson[] getTaggedPersonsList() throws RemoteException;

    /**
     * Code + 25. One long mediaId goes in and an FRPerson array comes out.
     */
    public FRPerson[] getPersonsListByMediaId(long mediaId) throws RemoteException;

    /**
     * Code + 26. A long array goes in and an FRPerson array comes out.
     */
    public FRPerson[] getPersonsListByMediaIds(long[] mediaIds) throws RemoteException;

    /**
     * Code + 27. The reply carries a single FRPerson behind a presence int.
     */
    public FRPerson getPersonById(long personId) throws RemoteException;

    /**
     * Code + 28. contactId goes in as a long, and the result is an FRPerson behind a presence int.
     */
    public FRPerson getPersonByContactId(long contactId) throws RemoteException;

    /**
     * Code + 29. The name is a Parcel string, and a null name is sent as null.
     */
    public FRPerson getPersonByName(String personName) throws RemoteException;

    /**
     * Code + 30. clusterId goes in as a long, and the result is an FRPerson behind a presence int.
     */
    public FRPerson getPersonByClusterId(long clusterId) throws RemoteException;

    /**
     * Code + 31. The result is a Bitmap behind a presence int, encoded as in getMediaThumbnail.
     */
    public Bitmap getPersonThumbnail(long personId) throws RemoteException;

    /**
     * Code + 32. The created person comes back behind a presence int, so the encoding allows a
     * null result.
     */
    public FRPerson addPerson(String name) throws RemoteException;

    /**
     * Code + 33. Returns an FRCluster array for one media id.
     */
    public FRCluster[] getClustersListForMediaId(long mediaId) throws RemoteException;

    /**
     * Code + 34. Returns an FRCluster array for a long array of media ids.
     */
    public FRCluster[] getClustersListForMediaIds(long[] mediaIds) throws RemoteException;

    /**
     * Code + 35. Returns an FRCluster array for one person id.
     */
    public FRCluster[] getClustersListForPersonId(long personId) throws RemoteException;

    /**
     * Code + 36. Returns ids only, as a plain long array, rather than FRCluster objects.
     */
    public long[] getClustersIdsForMediaId(long mediaId) throws RemoteException;

    /**
     * Code + 37. A long array goes in and a long array comes out.
     */
    public long[] getClustersIdsForMediaIds(long[] mediaIds) throws RemoteException;

    /**
     * Code + 38. Returns a long array of cluster ids for one person id.
     */
    public long[] getClustersIdsForPersonId(long personId) throws RemoteException;

    /**
     * Code + 39. Returns an FRCluster array for the given ids.
     */
    public FRCluster[] getClustersListByIds(long[] clusterIds) throws RemoteException;

    /**
     * Code + 40. Takes only the id array, with no tuning arguments, and returns an FRCluster
     * array.
     */
    public FRCluster[] getSimilarClusters(long[] clusterIds) throws RemoteException;

    /**
     * Code + 41. The ids, maxHops and threshold are written in that order, and the service reads
     * them in the same order.
     */
    public FRCluster[] getSimilarClustersByParameters(long[] clusterIds, int maxHops, int threshold) throws RemoteException;

    /**
     * Code + 42. The boolean result is sent as an int.
     */
    public boolean similarClustersExist(long clusterId) throws RemoteException;

    /**
     * Code + 43. The result is an FRCluster behind a presence int.
     */
    public FRCluster getClusterById(long clusterId) throws RemoteException;

    /**
     * Code + 44. The result is a Bitmap behind a presence int.
     */
    public Bitmap getClusterThumbnail(long clusterId) throws RemoteException;

    /**
     * Code + 45. Returns a long array of face ids for one cluster.
     */
    public long[] getFaceIdsByClusterId(long clusterId) throws RemoteException;

    /**
     * Code + 46. A long array goes in and a long array comes out.
     */
    public long[] getFaceIdsByClusterIds(long[] clusterIds) throws RemoteException;

    /**
     * Code + 47. The result is a Bitmap of one face, behind a presence int.
     */
    public Bitmap getFaceThumbnail(long faceId) throws RemoteException;

    /**
     * Code + 48. The FRFacePosition array is rebuilt through its CREATOR.
     */
    public FRFacePosition[] getFaceIndex(long mediaId) throws RemoteException;

    /**
     * Code + 49. A void call that carries one long.
     */
    public void removeFace(long faceId) throws RemoteException;

    /**
     * Code + 50. The cluster id array is written before the person id.
     */
    public void tagClustersByPersonId(long[] clusterIdList, long personId) throws RemoteException;

    /**
     * Code + 51. The layout matches tagClustersByPersonId, with a contact id as the trailing long.
     */
    public void tagClustersByContactId(long[] clusterIdList, long contactId) throws RemoteException;

    /**
     * Code + 52. A string goes in, and an FRPerson comes out behind a presence int.
     */
    public FRPerson addContact(String contactName) throws RemoteException;

    /**
     * Code + 53. The cluster ids go as a long array, followed by the name as a string.
     */
    public void tagClustersByContactName(long[] clusterIdList, String contactName) throws RemoteException;

    /**
     * Code + 54. A void call that carries one long array.
     */
    public void untagClusters(long[] clusterIdList) throws RemoteException;

    /**
     * Code + 55. A long array goes in and an FRPerson array comes out.
     */
    public FRPerson[] getSuggestions(long[] clusterIds) throws RemoteException;

    /**
     * Code + 56. It sends only the token and gets back only the exception header.
     */
    public void clearDatabase() throws RemoteException;

    /**
     * Code + 57. Four values are written in order: ids, maxHops, threshold and generation.
     */
    public FRSimilarity[] getSimilarityForClusters(long[] clusterIds, int maxHops, int threshold, int generation) throws RemoteException;

    /**
     * Code + 58. The id, width and height are written in that order, and a Bitmap comes back
     * behind a presence int.
     */
    public Bitmap getMediaThumbnailCropped(long mediaId, int width, int height) throws RemoteException;

    /**
     * Code + 59. The layout matches getMediaThumbnailCropped, with a person id.
     */
    public Bitmap getPersonThumbnailCropped(long personId, int width, int height) throws RemoteException;

    /**
     * Code + 60. The same layout again, with a cluster id.
     */
    public Bitmap getClusterThumbnailCropped(long clusterId, int width, int height) throws RemoteException;

    /**
     * Code + 61. The same layout again, with a face id.
     */
    public Bitmap getFaceThumbnailCropped(long faceId, int width, int height) throws RemoteException;

    /**
     * Code + 62. It takes no arguments and waits for the service like every other call here.
     */
    public void cancelProcessing() throws RemoteException;

    /**
     * Code + 63. Carries one long.
     */
    public void untagMedia(long mediaId) throws RemoteException;

    /**
     * Code + 64. The percentage travels as a 32-bit float, and the estimate comes back as an int.
     */
    public int getSuggestThresholdEstimation(float expectedErrorPercentage) throws RemoteException;

    /**
     * Code + 65. The list crosses as a typed list, which the service side rebuilds into a new
     * ArrayList, followed by the reel id; the result is one int.
     */
    public int createHighlightReel(List<FRHighlightReelMediaList> sourceMediaList, long highlightReelId) throws RemoteException;

    /**
     * Code + 66. The int sessionId is written before the long reel id.
     */
    public void saveHighlightReel(int sessionId, long highlightReelId) throws RemoteException;

    /**
     * Code + 67. Carries one int session id.
     */
    public void cancelHighlightReel(int sessionId) throws RemoteException;

    /**
     * Code + 68. An int session id goes in, and an FRHighlightReelIndex comes out behind a
     * presence int.
     */
    public FRHighlightReelIndex getHighlightReelIndex(int sessionId) throws RemoteException;

    /**
     * Code + 69. The path string is written before the session int, and a long comes back.
     */
    public long addHighlightReelFile(String mediaPath, int sessionId) throws RemoteException;

    /**
     * Code + 70. The session id and then the duration, both as ints.
     */
    public void updateHighlightReelDuration(int sessionId, int duration) throws RemoteException;

    /**
     * Code + 71. The session int is written first, then the long array.
     */
    public void updateHighlightReelMediaIds(int sessionId, long[] mediaIds) throws RemoteException;

    /**
     * Code + 72. The session int is written first, then the FRCloud array, which the Proxy writes
     * with flags 0.
     */
    public void updateHighlightReelPersons(int sessionId, FRCloud[] personClouds) throws RemoteException;

    /**
     * Code + 73. The float result is read back with readFloat.
     */
    public float getMediaQuality(long mediaId) throws RemoteException;

    /**
     * Code + 74. The list, the count and the folder path are written in that order, and a string
     * array comes back.
     */
    public String[] selectBestMedia(String[] mediaList, int count, String resultFolderPath) throws RemoteException;

    /**
     * Code + 75. An int goes in and an FRCloud array comes out.
     */
    public FRCloud[] getPeopleClouds(int approximationRate) throws RemoteException;

    /**
     * Code + 76. Carries one long.
     */
    public void removePerson(long personId) throws RemoteException;

    /**
     * Code + 77. The person id is written first, then the new name.
     */
    public void renamePerson(long personId, String name) throws RemoteException;

    /**
     * Code + 78, the highest code. The media id is written first, then the new path.
     */
    public void updateMediaPath(long mediaId, String newPath) throws RemoteException;

    /**
     * Service-side base class: an implementation extends it, and Binder delivers each incoming
     * call to onTransact. That method unpacks the Parcel and calls the matching interface method
     * on this same object.
     */
    public static abstract class Stub extends Binder implements FRServiceAPI {
        /**
         * The interface token: every request starts with it, and enforceInterface checks it. It is
         * also the key that attachInterface registers, so both processes must use exactly this
         * string.
         */
        private static final String DESCRIPTOR = "com.sydatra.frserviceinterface.FRServiceAPI";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand this
            // object straight back to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an FRServiceAPI interface, generating a proxy if needed.
         */
        public static FRServiceAPI asInterface(IBinder obj) {
            // A null binder yields null instead of a Proxy around null.
            if (obj == null) {
                return null;
            }
            // Returns the object registered by the Stub constructor when the binder lives in this
            // process; a binder from another process gives null here.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The type check keeps a local object registered under the same descriptor but of
            // another type from being cast.
            if (iin != null && iin instanceof FRServiceAPI) {
                return (FRServiceAPI) iin;
            }
            // Remote case: each call on the returned Proxy becomes a blocking transact on obj.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so this object is what travels when the interface is
            // handed to another process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query; no token is checked because this
                // request carries none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // getStatus has no arguments to read, and the int goes after the header.
                case TRANSACTION_getStatus: {
                    // enforceInterface consumes the token at the front of data and throws
                    // SecurityException on a mismatch. Every later read in a case relies on data
                    // being positioned past the token.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus();
                    // The header must come before the result, because the Proxy's readException
                    // consumes it before reading the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // For a void call the reply holds only the header, which still lets the caller see
                // a reported exception.
                case TRANSACTION_requestStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestStatus();
                    reply.writeNoException();
                    return true;
                }
                // The version is written with writeString, which keeps a null result null on the
                // caller's side.
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The string array is read first and the priority int second, mirroring the
                // Proxy's write order; reversing the order would misread both.
                case TRANSACTION_processFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    int _arg1 = data.readInt();
                    this.processFiles(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The listener arrives as a binder and is wrapped by
                // FRServiceListener.Stub.asInterface before the implementation sees it.
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    FRServiceListener _arg0 = FRServiceListener.Stub.asInterface(data.readStrongBinder());
                    this.addListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The binder is unwrapped the same way as in addListener before removal is passed
                // to the implementation.
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    FRServiceListener _arg0 = FRServiceListener.Stub.asInterface(data.readStrongBinder());
                    this.removeListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Unwrapping goes through FRServiceProcessingListener.Stub, so the implementation
                // receives the processing-listener type.
                case TRANSACTION_addProcessingListener: {
                    data.enforceInterface(DESCRIPTOR);
                    FRServiceProcessingListener _arg0 = FRServiceProcessingListener.Stub.asInterface(data.readStrongBinder());
                    this.addProcessingListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Unwrapped through the same Stub as in addProcessingListener.
                case TRANSACTION_removeProcessingListener: {
                    data.enforceInterface(DESCRIPTOR);
                    FRServiceProcessingListener _arg0 = FRServiceProcessingListener.Stub.asInterface(data.readStrongBinder());
                    this.removeProcessingListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The binder is wrapped by FRServiceHighlightReelListener.Stub.asInterface.
                case TRANSACTION_addHighlightReelListener: {
                    data.enforceInterface(DESCRIPTOR);
                    FRServiceHighlightReelListener _arg0 = FRServiceHighlightReelListener.Stub.asInterface(data.readStrongBinder());
                    this.addHighlightReelListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The binder is unwrapped as in addHighlightReelListener before removal.
                case TRANSACTION_removeHighlightReelListener: {
                    data.enforceInterface(DESCRIPTOR);
                    FRServiceHighlightReelListener _arg0 = FRServiceHighlightReelListener.Stub.asInterface(data.readStrongBinder());
                    this.removeHighlightReelListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // writeTypedArray writes the length, or -1 for a null array, and then each element
                // with the return-value flag.
                case TRANSACTION_getMediaList: {
                    data.enforceInterface(DESCRIPTOR);
                    FRMedia[] _result = this.getMediaList();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells each element's writeToParcel that it is
                    // being written as a method result.
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // mediaType is read as one int before the call.
                case TRANSACTION_getMediaListByType: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    FRMedia[] _result = this.getMediaListByType(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // createLongArray rebuilds the ids and yields null when the caller sent a null
                // array.
                case TRANSACTION_getMediaListByIds: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    FRMedia[] _result = this.getMediaListByIds(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // There are no arguments to read; the reply is the header and a typed FRMedia
                // array.
                case TRANSACTION_getUntaggedMediaList: {
                    data.enforceInterface(DESCRIPTOR);
                    FRMedia[] _result = this.getUntaggedMediaList();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // A single long is read for the person.
                case TRANSACTION_getMediaListByPersonId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRMedia[] _result = this.getMediaListByPersonId(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The long is read before the int, matching the Proxy's personId-then-mediaType
                // order.
                case TRANSACTION_getMediaListByPersonIdAndType: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    FRMedia[] _result = this.getMediaListByPersonIdAndType(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // For a single object that may be null, the reply holds 1 followed by the
                // flattened media, or 0 alone; the Proxy reads this int to decide whether to
                // unflatten.
                case TRANSACTION_getMediaById: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRMedia _result = this.getMediaById(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        // The presence int must come before writeToParcel, since the Proxy reads
                        // the int before calling the CREATOR.
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The path is read with readString, and the reply uses the same presence-int
                // encoding as getMediaById.
                case TRANSACTION_getMediaByPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    FRMedia _result = this.getMediaByPath(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // One long is read, and only the header is written back.
                case TRANSACTION_removeMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    this.removeMedia(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The id array is read whole; a null array is passed on as null.
                case TRANSACTION_removeMedias: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    this.removeMedias(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // true is written as 1 and false as 0.
                case TRANSACTION_isFileProcessed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = this.isFileProcessed(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The Bitmap is flattened behind a presence int, just like the FRMedia results.
                case TRANSACTION_getMediaThumbnail: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    Bitmap _result = this.getMediaThumbnail(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // writeByteArray writes the length, -1 for null, and then the bytes, so no
                // separate presence int is needed.
                case TRANSACTION_getMediaThumbnailAsJpeg: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    byte[] _result = this.getMediaThumbnailAsJpeg(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // No arguments; the reply is an FRPerson array written as a typed array.
                case TRANSACTION_getPersonsList: {
                    data.enforceInterface(DESCRIPTOR);
                    FRPerson[] _result = this.getPersonsList();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Same reply layout as getPersonsList.
                case TRANSACTION_getTaggedPersonsList: {
                    data.enforceInterface(DESCRIPTOR);
                    FRPerson[] _result = this.getTaggedPersonsList();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // One long is read, and the reply is an FRPerson array.
                case TRANSACTION_getPersonsListByMediaId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRPerson[] _result = this.getPersonsListByMediaId(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The ids are read as a long array, and the reply is an FRPerson array.
                case TRANSACTION_getPersonsListByMediaIds: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    FRPerson[] _result = this.getPersonsListByMediaIds(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // One long is read; the person is written behind a presence int.
                case TRANSACTION_getPersonById: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRPerson _result = this.getPersonById(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // contactId is read as a long; the reply uses the presence-int encoding.
                case TRANSACTION_getPersonByContactId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRPerson _result = this.getPersonByContactId(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The name is read as a string; the person is written behind a presence int, or 0
                // alone.
                case TRANSACTION_getPersonByName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    FRPerson _result = this.getPersonByName(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // clusterId is read as a long; the reply uses the presence-int encoding.
                case TRANSACTION_getPersonByClusterId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRPerson _result = this.getPersonByClusterId(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The person's Bitmap is written behind a presence int.
                case TRANSACTION_getPersonThumbnail: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    Bitmap _result = this.getPersonThumbnail(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The name is read, the implementation creates the person, and the result is
                // written with the presence-int encoding.
                case TRANSACTION_addPerson: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    FRPerson _result = this.addPerson(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // One long is read; the reply is an FRCluster array.
                case TRANSACTION_getClustersListForMediaId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRCluster[] _result = this.getClustersListForMediaId(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // A long array is read; the reply is an FRCluster array.
                case TRANSACTION_getClustersListForMediaIds: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    FRCluster[] _result = this.getClustersListForMediaIds(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // personId is read as a long; the reply is an FRCluster array.
                case TRANSACTION_getClustersListForPersonId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRCluster[] _result = this.getClustersListForPersonId(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The result goes out with writeLongArray, length first, with -1 for null.
                case TRANSACTION_getClustersIdsForMediaId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long[] _result = this.getClustersIdsForMediaId(_arg0);
                    reply.writeNoException();
                    reply.writeLongArray(_result);
                    return true;
                }
                // Long array in, long array out, each prefixed with its length.
                case TRANSACTION_getClustersIdsForMediaIds: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    long[] _result = this.getClustersIdsForMediaIds(_arg0);
                    reply.writeNoException();
                    reply.writeLongArray(_result);
                    return true;
                }
                // One long in; the reply is a long array.
                case TRANSACTION_getClustersIdsForPersonId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long[] _result = this.getClustersIdsForPersonId(_arg0);
                    reply.writeNoException();
                    reply.writeLongArray(_result);
                    return true;
                }
                // A long array of cluster ids is read; the reply is an FRCluster array.
                case TRANSACTION_getClustersListByIds: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    FRCluster[] _result = this.getClustersListByIds(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Only the id array is read.
                case TRANSACTION_getSimilarClusters: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    FRCluster[] _result = this.getSimilarClusters(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Reads the ids, then maxHops, then threshold, matching the Proxy's write order
                // exactly.
                case TRANSACTION_getSimilarClustersByParameters: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    FRCluster[] _result = this.getSimilarClustersByParameters(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The boolean is written as 1 or 0.
                case TRANSACTION_similarClustersExist: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    boolean _result = this.similarClustersExist(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The cluster is written behind a presence int.
                case TRANSACTION_getClusterById: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRCluster _result = this.getClusterById(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The cluster's Bitmap is written behind a presence int.
                case TRANSACTION_getClusterThumbnail: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    Bitmap _result = this.getClusterThumbnail(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // One long in; the face ids go out as a long array.
                case TRANSACTION_getFaceIdsByClusterId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long[] _result = this.getFaceIdsByClusterId(_arg0);
                    reply.writeNoException();
                    reply.writeLongArray(_result);
                    return true;
                }
                // A long array in and a long array out.
                case TRANSACTION_getFaceIdsByClusterIds: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    long[] _result = this.getFaceIdsByClusterIds(_arg0);
                    reply.writeNoException();
                    reply.writeLongArray(_result);
                    return true;
                }
                // The face Bitmap is written behind a presence int.
                case TRANSACTION_getFaceThumbnail: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    Bitmap _result = this.getFaceThumbnail(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // One long in; the reply is a typed FRFacePosition array.
                case TRANSACTION_getFaceIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    FRFacePosition[] _result = this.getFaceIndex(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // One long in; only the header goes back.
                case TRANSACTION_removeFace: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    this.removeFace(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The long array is read before the trailing long person id.
                case TRANSACTION_tagClustersByPersonId: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    long _arg1 = data.readLong();
                    this.tagClustersByPersonId(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as tagClustersByPersonId, with the trailing long read as a contact
                // id.
                case TRANSACTION_tagClustersByContactId: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    long _arg1 = data.readLong();
                    this.tagClustersByContactId(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The contact name is read as a string, and the result is written with the
                // presence-int encoding.
                case TRANSACTION_addContact: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    FRPerson _result = this.addContact(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The long array is read first, then the name string.
                case TRANSACTION_tagClustersByContactName: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    String _arg1 = data.readString();
                    this.tagClustersByContactName(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // One long array is read, and only the header is written back.
                case TRANSACTION_untagClusters: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    this.untagClusters(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Long array in; the reply is an FRPerson array.
                case TRANSACTION_getSuggestions: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    FRPerson[] _result = this.getSuggestions(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Nothing is read beyond the token, and nothing is written after the header.
                case TRANSACTION_clearDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearDatabase();
                    reply.writeNoException();
                    return true;
                }
                // Reads four values in order: the id array, then three ints for maxHops, threshold
                // and generation.
                case TRANSACTION_getSimilarityForClusters: {
                    data.enforceInterface(DESCRIPTOR);
                    long[] _arg0 = data.createLongArray();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    FRSimilarity[] _result = this.getSimilarityForClusters(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Reads the id, width and height in the Proxy's order; the Bitmap goes behind a
                // presence int.
                case TRANSACTION_getMediaThumbnailCropped: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    Bitmap _result = this.getMediaThumbnailCropped(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same layout as the media crop case, with a person id.
                case TRANSACTION_getPersonThumbnailCropped: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    Bitmap _result = this.getPersonThumbnailCropped(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same layout as the media crop case, with a cluster id.
                case TRANSACTION_getClusterThumbnailCropped: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    Bitmap _result = this.getClusterThumbnailCropped(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same layout as the media crop case, with a face id.
                case TRANSACTION_getFaceThumbnailCropped: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    Bitmap _result = this.getFaceThumbnailCropped(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Nothing is read beyond the token.
                case TRANSACTION_cancelProcessing: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelProcessing();
                    reply.writeNoException();
                    return true;
                }
                // One long in; only the header goes back.
                case TRANSACTION_untagMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    this.untagMedia(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The percentage is read as a float, and the int estimate follows the header.
                case TRANSACTION_getSuggestThresholdEstimation: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0 = data.readFloat();
                    int _result = this.getSuggestThresholdEstimation(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // createTypedArrayList rebuilds the list through FRHighlightReelMediaList.CREATOR,
                // giving null for a null list; the long reel id follows it.
                case TRANSACTION_createHighlightReel: {
                    data.enforceInterface(DESCRIPTOR);
                    List<FRHighlightReelMediaList> _arg0 = data.createTypedArrayList(FRHighlightReelMediaList.CREATOR);
                    long _arg1 = data.readLong();
                    int _result = this.createHighlightReel(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // The int session id is read before the long reel id; the reverse order would
                // misread both.
                case TRANSACTION_saveHighlightReel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    this.saveHighlightReel(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // One int session id is read.
                case TRANSACTION_cancelHighlightReel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.cancelHighlightReel(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The index is written behind a presence int, or 0 alone.
                case TRANSACTION_getHighlightReelIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    FRHighlightReelIndex _result = this.getHighlightReelIndex(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The string is read before the int; the long result follows the header.
                case TRANSACTION_addHighlightReelFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    long _result = this.addHighlightReelFile(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                // Two ints are read in order, session id then duration.
                case TRANSACTION_updateHighlightReelDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.updateHighlightReelDuration(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The session int is read first, then the long array.
                case TRANSACTION_updateHighlightReelMediaIds: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long[] _arg1 = data.createLongArray();
                    this.updateHighlightReelMediaIds(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The session int is read first, then an FRCloud array rebuilt through
                // FRCloud.CREATOR.
                case TRANSACTION_updateHighlightReelPersons: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    FRCloud[] _arg1 = data.createTypedArray(FRCloud.CREATOR);
                    this.updateHighlightReelPersons(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // One long in; the float result follows the header.
                case TRANSACTION_getMediaQuality: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    float _result = this.getMediaQuality(_arg0);
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    return true;
                }
                // Reads the string array, the count int and the folder string in that order; the
                // reply is a string array.
                case TRANSACTION_selectBestMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String[] _result = this.selectBestMedia(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                // One int in; the reply is a typed FRCloud array.
                case TRANSACTION_getPeopleClouds: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    FRCloud[] _result = this.getPeopleClouds(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // One long in; only the header goes back.
                case TRANSACTION_removePerson: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    this.removePerson(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The long is read before the string, matching the Proxy's personId-then-name
                // order.
                case TRANSACTION_renamePerson: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    this.renamePerson(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The media id is read as a long, then the new path as a string.
                case TRANSACTION_updateMediaPath: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    this.updateMediaPath(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact, which handles the platform's own
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half: it holds the remote binder and turns each interface call into a Parcel
         * exchange. Each method takes two pooled Parcels and recycles them in finally, so they go
         * back to the pool even when transact or readException throws.
         */
        private static class Proxy implements FRServiceAPI {
            /**
             * The service's binder; each call goes to its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so passing the interface on
                // hands over the service's binder.
                return mRemote;
            }

            /**
             * Writes only the token, then sends with flags 0 so the thread waits for the reply.
             * readException rethrows any exception the service reported before the int is read.
             */
            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token must be the first thing in the request, because enforceInterface
                    // on the service side reads it from the front.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    // Consumes the header written by writeNoException, or rethrows the reported
                    // exception, before any result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Recycling after the result is read matters: the result has already been
                    // copied out of _reply, so nothing reads the Parcel after it returns to the
                    // pool.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends only the token; after transact, readException is the sole check that the
             * remote call succeeded.
             */
            @Override
            public void requestStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads the version with readString after the header, so a null from the service stays
             * null.
             */
            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the string array before the priority int, which is the order the service
             * reads them in.
             */
            @Override
            public void processFiles(String[] files, int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(files);
                    _data.writeInt(priority);
                    mRemote.transact(Stub.TRANSACTION_processFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the listener's binder, or a null binder when the listener is null, so nothing
             * is dereferenced on a null argument.
             */
            @Override
            public void addListener(FRServiceListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same encoding as addListener, under the removal code.
             */
            @Override
            public void removeListener(FRServiceListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the processing listener's binder, or null when there is none.
             */
            @Override
            public void addProcessingListener(FRServiceProcessingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addProcessingListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors addProcessingListener, differing only in the transaction code.
             */
            @Override
            public void removeProcessingListener(FRServiceProcessingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeProcessingListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the highlight-reel listener as a strong binder.
             */
            @Override
            public void addHighlightReelListener(FRServiceHighlightReelListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addHighlightReelListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same binder encoding as addHighlightReelListener.
             */
            @Override
            public void removeHighlightReelListener(FRServiceHighlightReelListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeHighlightReelListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * createTypedArray reads the length and rebuilds each element through FRMedia.CREATOR;
             * a length of -1 gives null.
             */
            @Override
            public FRMedia[] getMediaList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMediaList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRMedia.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes mediaType as an int, then decodes the reply like getMediaList.
             */
            @Override
            public FRMedia[] getMediaListByType(int mediaType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mediaType);
                    mRemote.transact(Stub.TRANSACTION_getMediaListByType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRMedia.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * writeLongArray writes the length and then the ids; a null array is sent as length
             * -1.
             */
            @Override
            public FRMedia[] getMediaListByIds(long[] mediaIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(mediaIds);
                    mRemote.transact(Stub.TRANSACTION_getMediaListByIds, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRMedia.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Token only; the reply is decoded into an FRMedia array.
             */
            @Override
            public FRMedia[] getUntaggedMediaList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUntaggedMediaList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRMedia.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes personId as a long; the reply is an FRMedia array.
             */
            @Override
            public FRMedia[] getMediaListByPersonId(long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_getMediaListByPersonId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRMedia.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the long before the int; reversing these writes would make the service
             * misread both values.
             */
            @Override
            public FRMedia[] getMediaListByPersonIdAndType(long personId, int mediaType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    _data.writeInt(mediaType);
                    mRemote.transact(Stub.TRANSACTION_getMediaListByPersonIdAndType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRMedia.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Reads the presence int first: nonzero means an FRMedia follows and is rebuilt by its
             * CREATOR, zero gives null.
             */
            @Override
            public FRMedia getMediaById(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getMediaById, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRMedia.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the path with writeString, then reads the optional FRMedia behind its
             * presence int.
             */
            @Override
            public FRMedia getMediaByPath(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRMedia _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_getMediaByPath, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRMedia.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes one long; readException is the only result.
             */
            @Override
            public void removeMedia(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_removeMedia, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the ids as one long array in a single transaction.
             */
            @Override
            public void removeMedias(long[] mediaIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(mediaIds);
                    mRemote.transact(Stub.TRANSACTION_removeMedias, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The reply int is turned into a boolean, so any nonzero value means true.
             */
            @Override
            public boolean isFileProcessed(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_isFileProcessed, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Rebuilds the thumbnail through Bitmap.CREATOR only when the presence int is nonzero.
             */
            @Override
            public Bitmap getMediaThumbnail(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getMediaThumbnail, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * createByteArray returns the bytes, or null when the service wrote a null array.
             */
            @Override
            public byte[] getMediaThumbnailAsJpeg(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getMediaThumbnailAsJpeg, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Token only; the reply becomes an FRPerson array through FRPerson.CREATOR.
             */
            @Override
            public FRPerson[] getPersonsList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPersonsList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRPerson.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same decoding as getPersonsList.
             */
            @Override
            public FRPerson[] getTaggedPersonsList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTaggedPersonsList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRPerson.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the media id; the reply is an FRPerson array.
             */
            @Override
            public FRPerson[] getPersonsListByMediaId(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getPersonsListByMediaId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRPerson.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the id array; the reply is an FRPerson array.
             */
            @Override
            public FRPerson[] getPersonsListByMediaIds(long[] mediaIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(mediaIds);
                    mRemote.transact(Stub.TRANSACTION_getPersonsListByMediaIds, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRPerson.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes personId; a zero presence int gives null, otherwise FRPerson.CREATOR rebuilds
             * the person.
             */
            @Override
            public FRPerson getPersonById(long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_getPersonById, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRPerson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes contactId as a long; the optional FRPerson is decoded behind its presence
             * int.
             */
            @Override
            public FRPerson getPersonByContactId(long contactId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(contactId);
                    mRemote.transact(Stub.TRANSACTION_getPersonByContactId, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRPerson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the name with writeString; the optional person is decoded as in
             * getPersonById.
             */
            @Override
            public FRPerson getPersonByName(String personName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(personName);
                    mRemote.transact(Stub.TRANSACTION_getPersonByName, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRPerson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes clusterId as a long; the optional FRPerson is decoded behind its presence
             * int.
             */
            @Override
            public FRPerson getPersonByClusterId(long clusterId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(clusterId);
                    mRemote.transact(Stub.TRANSACTION_getPersonByClusterId, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRPerson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes personId; the thumbnail is rebuilt through Bitmap.CREATOR when present.
             */
            @Override
            public Bitmap getPersonThumbnail(long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_getPersonThumbnail, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the name; the created person comes back behind a presence int and may be
             * null.
             */
            @Override
            public FRPerson addPerson(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_addPerson, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRPerson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes one long; the reply is decoded with FRCluster.CREATOR.
             */
            @Override
            public FRCluster[] getClustersListForMediaId(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCluster[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getClustersListForMediaId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRCluster.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the media id array; the reply is an FRCluster array.
             */
            @Override
            public FRCluster[] getClustersListForMediaIds(long[] mediaIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCluster[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(mediaIds);
                    mRemote.transact(Stub.TRANSACTION_getClustersListForMediaIds, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRCluster.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes personId; the reply is an FRCluster array.
             */
            @Override
            public FRCluster[] getClustersListForPersonId(long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCluster[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_getClustersListForPersonId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRCluster.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes one long; createLongArray returns the ids, or null when the service sent
             * null.
             */
            @Override
            public long[] getClustersIdsForMediaId(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getClustersIdsForMediaId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes a long array and reads back a long array.
             */
            @Override
            public long[] getClustersIdsForMediaIds(long[] mediaIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(mediaIds);
                    mRemote.transact(Stub.TRANSACTION_getClustersIdsForMediaIds, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes personId and reads back a long array of cluster ids.
             */
            @Override
            public long[] getClustersIdsForPersonId(long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_getClustersIdsForPersonId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the cluster id array and decodes FRCluster objects.
             */
            @Override
            public FRCluster[] getClustersListByIds(long[] clusterIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCluster[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIds);
                    mRemote.transact(Stub.TRANSACTION_getClustersListByIds, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRCluster.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes only the id array; the reply is an FRCluster array.
             */
            @Override
            public FRCluster[] getSimilarClusters(long[] clusterIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCluster[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIds);
                    mRemote.transact(Stub.TRANSACTION_getSimilarClusters, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRCluster.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the ids, then maxHops, then threshold, in the order the service reads them.
             */
            @Override
            public FRCluster[] getSimilarClustersByParameters(long[] clusterIds, int maxHops, int threshold) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCluster[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIds);
                    _data.writeInt(maxHops);
                    _data.writeInt(threshold);
                    mRemote.transact(Stub.TRANSACTION_getSimilarClustersByParameters, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRCluster.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Any nonzero reply int reads as true.
             */
            @Override
            public boolean similarClustersExist(long clusterId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(clusterId);
                    mRemote.transact(Stub.TRANSACTION_similarClustersExist, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Reads the presence int first; FRCluster.CREATOR runs only when it is nonzero.
             */
            @Override
            public FRCluster getClusterById(long clusterId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCluster _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(clusterId);
                    mRemote.transact(Stub.TRANSACTION_getClusterById, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRCluster.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The cluster thumbnail is rebuilt through Bitmap.CREATOR when present, otherwise null
             * is returned.
             */
            @Override
            public Bitmap getClusterThumbnail(long clusterId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(clusterId);
                    mRemote.transact(Stub.TRANSACTION_getClusterThumbnail, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes clusterId and reads back a long array of face ids.
             */
            @Override
            public long[] getFaceIdsByClusterId(long clusterId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(clusterId);
                    mRemote.transact(Stub.TRANSACTION_getFaceIdsByClusterId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes an id array and reads back a long array.
             */
            @Override
            public long[] getFaceIdsByClusterIds(long[] clusterIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIds);
                    mRemote.transact(Stub.TRANSACTION_getFaceIdsByClusterIds, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The face thumbnail is decoded behind its presence int.
             */
            @Override
            public Bitmap getFaceThumbnail(long faceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(faceId);
                    mRemote.transact(Stub.TRANSACTION_getFaceThumbnail, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the media id; the reply is decoded with FRFacePosition.CREATOR.
             */
            @Override
            public FRFacePosition[] getFaceIndex(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRFacePosition[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getFaceIndex, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRFacePosition.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes one long; nothing is read after the header.
             */
            @Override
            public void removeFace(long faceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(faceId);
                    mRemote.transact(Stub.TRANSACTION_removeFace, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the cluster id array, then the person id; this order is the layout the
             * service expects.
             */
            @Override
            public void tagClustersByPersonId(long[] clusterIdList, long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIdList);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_tagClustersByPersonId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as tagClustersByPersonId, with the contact id as the trailing long.
             */
            @Override
            public void tagClustersByContactId(long[] clusterIdList, long contactId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIdList);
                    _data.writeLong(contactId);
                    mRemote.transact(Stub.TRANSACTION_tagClustersByContactId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the contact name; the person comes back behind a presence int.
             */
            @Override
            public FRPerson addContact(String contactName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(contactName);
                    mRemote.transact(Stub.TRANSACTION_addContact, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRPerson.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the long array first, then the contact name string.
             */
            @Override
            public void tagClustersByContactName(long[] clusterIdList, String contactName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIdList);
                    _data.writeString(contactName);
                    mRemote.transact(Stub.TRANSACTION_tagClustersByContactName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the id array; only the header comes back.
             */
            @Override
            public void untagClusters(long[] clusterIdList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIdList);
                    mRemote.transact(Stub.TRANSACTION_untagClusters, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the id array; the reply is an FRPerson array.
             */
            @Override
            public FRPerson[] getSuggestions(long[] clusterIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRPerson[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIds);
                    mRemote.transact(Stub.TRANSACTION_getSuggestions, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRPerson.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends only the token; readException reports any failure on the service side.
             */
            @Override
            public void clearDatabase() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearDatabase, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes four values: the id array, maxHops, threshold and generation; the reply is
             * decoded with FRSimilarity.CREATOR.
             */
            @Override
            public FRSimilarity[] getSimilarityForClusters(long[] clusterIds, int maxHops, int threshold, int generation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRSimilarity[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(clusterIds);
                    _data.writeInt(maxHops);
                    _data.writeInt(threshold);
                    _data.writeInt(generation);
                    mRemote.transact(Stub.TRANSACTION_getSimilarityForClusters, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRSimilarity.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the id, width and height in that order, then decodes an optional Bitmap.
             */
            @Override
            public Bitmap getMediaThumbnailCropped(long mediaId, int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_getMediaThumbnailCropped, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same request layout as the media crop, with a person id.
             */
            @Override
            public Bitmap getPersonThumbnailCropped(long personId, int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_getPersonThumbnailCropped, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same request layout as the media crop, with a cluster id.
             */
            @Override
            public Bitmap getClusterThumbnailCropped(long clusterId, int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(clusterId);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_getClusterThumbnailCropped, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same request layout as the media crop, with a face id.
             */
            @Override
            public Bitmap getFaceThumbnailCropped(long faceId, int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(faceId);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_getFaceThumbnailCropped, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Token only; the call still blocks until the service replies.
             */
            @Override
            public void cancelProcessing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancelProcessing, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes one long; nothing is read after the header.
             */
            @Override
            public void untagMedia(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_untagMedia, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the percentage as a float and reads the int estimate.
             */
            @Override
            public int getSuggestThresholdEstimation(float expectedErrorPercentage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(expectedErrorPercentage);
                    mRemote.transact(Stub.TRANSACTION_getSuggestThresholdEstimation, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * writeTypedList writes the size, -1 for null, and then each element; the long reel id
             * follows the list.
             */
            @Override
            public int createHighlightReel(List<FRHighlightReelMediaList> sourceMediaList, long highlightReelId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(sourceMediaList);
                    _data.writeLong(highlightReelId);
                    mRemote.transact(Stub.TRANSACTION_createHighlightReel, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the int session id before the long reel id.
             */
            @Override
            public void saveHighlightReel(int sessionId, long highlightReelId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeLong(highlightReelId);
                    mRemote.transact(Stub.TRANSACTION_saveHighlightReel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes one int session id.
             */
            @Override
            public void cancelHighlightReel(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    mRemote.transact(Stub.TRANSACTION_cancelHighlightReel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the session id; FRHighlightReelIndex.CREATOR rebuilds the index only when the
             * presence int is nonzero.
             */
            @Override
            public FRHighlightReelIndex getHighlightReelIndex(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRHighlightReelIndex _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    mRemote.transact(Stub.TRANSACTION_getHighlightReelIndex, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? FRHighlightReelIndex.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the path string before the session int and reads a long back.
             */
            @Override
            public long addHighlightReelFile(String mediaPath, int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mediaPath);
                    _data.writeInt(sessionId);
                    mRemote.transact(Stub.TRANSACTION_addHighlightReelFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes two ints in order, session id then duration.
             */
            @Override
            public void updateHighlightReelDuration(int sessionId, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeInt(duration);
                    mRemote.transact(Stub.TRANSACTION_updateHighlightReelDuration, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the session int first, then the long array.
             */
            @Override
            public void updateHighlightReelMediaIds(int sessionId, long[] mediaIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeLongArray(mediaIds);
                    mRemote.transact(Stub.TRANSACTION_updateHighlightReelMediaIds, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the session int, then the FRCloud array with flags 0, which marks the
             * elements as arguments rather than return values.
             */
            @Override
            public void updateHighlightReelPersons(int sessionId, FRCloud[] personClouds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeTypedArray(personClouds, 0);
                    mRemote.transact(Stub.TRANSACTION_updateHighlightReelPersons, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads the float result after the header.
             */
            @Override
            public float getMediaQuality(long mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    mRemote.transact(Stub.TRANSACTION_getMediaQuality, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the string array, the count int and the folder string in order, and reads a
             * string array back.
             */
            @Override
            public String[] selectBestMedia(String[] mediaList, int count, String resultFolderPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(mediaList);
                    _data.writeInt(count);
                    _data.writeString(resultFolderPath);
                    mRemote.transact(Stub.TRANSACTION_selectBestMedia, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes one int; the reply is decoded with FRCloud.CREATOR.
             */
            @Override
            public FRCloud[] getPeopleClouds(int approximationRate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FRCloud[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(approximationRate);
                    mRemote.transact(Stub.TRANSACTION_getPeopleClouds, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FRCloud.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes one long; only the header comes back.
             */
            @Override
            public void removePerson(long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_removePerson, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the person id before the name, which is the order the service reads them in.
             */
            @Override
            public void renamePerson(long personId, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(personId);
                    _data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_renamePerson, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the media id, then the new path string.
             */
            @Override
            public void updateMediaPath(long mediaId, String newPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    _data.writeString(newPath);
                    mRemote.transact(Stub.TRANSACTION_updateMediaPath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, which is 1, so getStatus is 1
         * and updateMediaPath is 79. Both processes must use the same table; inserting a method in
         * the middle shifts every later code.
         */
        static final int TRANSACTION_getStatus = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_requestStatus = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getVersion = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_processFiles = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_addListener = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_removeListener = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_addProcessingListener = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_removeProcessingListener = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_addHighlightReelListener = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_removeHighlightReelListener = (FIRST_CALL_TRANSACTION + 9);
        /**
         * Offset 10, code 11: the first of the media list calls.
         */
        static final int TRANSACTION_getMediaList = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getMediaListByType = (FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getMediaListByIds = (FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getUntaggedMediaList = (FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getMediaListByPersonId = (FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getMediaListByPersonIdAndType = (FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getMediaById = (FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getMediaByPath = (FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_removeMedia = (FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_removeMedias = (FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_isFileProcessed = (FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getMediaThumbnail = (FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getMediaThumbnailAsJpeg = (FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getPersonsList = (FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_getTaggedPersonsList = (FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_getPersonsListByMediaId = (FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_getPersonsListByMediaIds = (FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getPersonById = (FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_getPersonByContactId = (FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getPersonByName = (FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_getPersonByClusterId = (FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_getPersonThumbnail = (FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_addPerson = (FIRST_CALL_TRANSACTION + 32);
        /**
         * Offset 33, code 34: the cluster calls start here.
         */
        static final int TRANSACTION_getClustersListForMediaId = (FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getClustersListForMediaIds = (FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getClustersListForPersonId = (FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_getClustersIdsForMediaId = (FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_getClustersIdsForMediaIds = (FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_getClustersIdsForPersonId = (FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_getClustersListByIds = (FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_getSimilarClusters = (FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_getSimilarClustersByParameters = (FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_similarClustersExist = (FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_getClusterById = (FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_getClusterThumbnail = (FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_getFaceIdsByClusterId = (FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_getFaceIdsByClusterIds = (FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_getFaceThumbnail = (FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_getFaceIndex = (FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_removeFace = (FIRST_CALL_TRANSACTION + 49);
        static final int TRANSACTION_tagClustersByPersonId = (FIRST_CALL_TRANSACTION + 50);
        static final int TRANSACTION_tagClustersByContactId = (FIRST_CALL_TRANSACTION + 51);
        static final int TRANSACTION_addContact = (FIRST_CALL_TRANSACTION + 52);
        static final int TRANSACTION_tagClustersByContactName = (FIRST_CALL_TRANSACTION + 53);
        static final int TRANSACTION_untagClusters = (FIRST_CALL_TRANSACTION + 54);
        static final int TRANSACTION_getSuggestions = (FIRST_CALL_TRANSACTION + 55);
        static final int TRANSACTION_clearDatabase = (FIRST_CALL_TRANSACTION + 56);
        static final int TRANSACTION_getSimilarityForClusters = (FIRST_CALL_TRANSACTION + 57);
        static final int TRANSACTION_getMediaThumbnailCropped = (FIRST_CALL_TRANSACTION + 58);
        static final int TRANSACTION_getPersonThumbnailCropped = (FIRST_CALL_TRANSACTION + 59);
        static final int TRANSACTION_getClusterThumbnailCropped = (FIRST_CALL_TRANSACTION + 60);
        static final int TRANSACTION_getFaceThumbnailCropped = (FIRST_CALL_TRANSACTION + 61);
        static final int TRANSACTION_cancelProcessing = (FIRST_CALL_TRANSACTION + 62);
        static final int TRANSACTION_untagMedia = (FIRST_CALL_TRANSACTION + 63);
        static final int TRANSACTION_getSuggestThresholdEstimation = (FIRST_CALL_TRANSACTION + 64);
        /**
         * Offset 65, code 66: the highlight-reel session calls start here.
         */
        static final int TRANSACTION_createHighlightReel = (FIRST_CALL_TRANSACTION + 65);
        static final int TRANSACTION_saveHighlightReel = (FIRST_CALL_TRANSACTION + 66);
        static final int TRANSACTION_cancelHighlightReel = (FIRST_CALL_TRANSACTION + 67);
        static final int TRANSACTION_getHighlightReelIndex = (FIRST_CALL_TRANSACTION + 68);
        static final int TRANSACTION_addHighlightReelFile = (FIRST_CALL_TRANSACTION + 69);
        static final int TRANSACTION_updateHighlightReelDuration = (FIRST_CALL_TRANSACTION + 70);
        static final int TRANSACTION_updateHighlightReelMediaIds = (FIRST_CALL_TRANSACTION + 71);
        static final int TRANSACTION_updateHighlightReelPersons = (FIRST_CALL_TRANSACTION + 72);
        static final int TRANSACTION_getMediaQuality = (FIRST_CALL_TRANSACTION + 73);
        static final int TRANSACTION_selectBestMedia = (FIRST_CALL_TRANSACTION + 74);
        static final int TRANSACTION_getPeopleClouds = (FIRST_CALL_TRANSACTION + 75);
        static final int TRANSACTION_removePerson = (FIRST_CALL_TRANSACTION + 76);
        static final int TRANSACTION_renamePerson = (FIRST_CALL_TRANSACTION + 77);
        /**
         * Offset 78, code 79, the highest; a method added after it takes offset 79 and leaves the
         * existing codes unchanged.
         */
        static final int TRANSACTION_updateMediaPath = (FIRST_CALL_TRANSACTION + 78);
    }
}
