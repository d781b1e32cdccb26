package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.os.ResultReceiver;

import androidx.media3.common.StreamKey;
import androidx.media3.exoplayer.scheduler.Requirements;
import androidx.media3.session.legacy.PlaybackStateCompat;
import androidx.media3.session.legacy.RatingCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle;
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle;
import com.google.android.gms.identitycredentials.RegisterExportResponse;
import com.google.android.gms.identitycredentials.RegistrationRequest;
import com.google.android.gms.identitycredentials.RegistrationResponse;
import com.google.android.material.datepicker.RangeDateSelector;
import com.google.android.material.datepicker.SingleDateSelector;
import com.google.android.material.internal.ParcelableSparseBooleanArray;
import com.google.android.material.internal.ParcelableSparseIntArray;
import com.google.firebase.Timestamp;
import com.google.firebase.messaging.RemoteMessage;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;

import java.util.Collections;
import java.util.List;

public final class ParcelableCreatorByType implements Parcelable.Creator {
    public final int type;

    public ParcelableCreatorByType(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (type) {
            case 0:
                int booleanCount = parcel.readInt();
                ParcelableSparseBooleanArray parcelableSparseBooleanArray = new ParcelableSparseBooleanArray(booleanCount);
                int[] booleanKeys = new int[booleanCount];
                boolean[] booleanValues = new boolean[booleanCount];
                parcel.readIntArray(booleanKeys);
                parcel.readBooleanArray(booleanValues);
                for (int i = 0; i < booleanCount; i++) {
                    parcelableSparseBooleanArray.put(booleanKeys[i], booleanValues[i]);
                }
                return parcelableSparseBooleanArray;
            case 1:
                int intCount = parcel.readInt();
                ParcelableSparseIntArray parcelableSparseIntArray = new ParcelableSparseIntArray(intCount);
                int[] intKeys = new int[intCount];
                int[] intValues = new int[intCount];
                parcel.readIntArray(intKeys);
                parcel.readIntArray(intValues);
                for (int i = 0; i < intCount; i++) {
                    parcelableSparseIntArray.put(intKeys[i], intValues[i]);
                }
                return parcelableSparseIntArray;
            case 2:
                ParcelableVolumeInfo parcelableVolumeInfo = new ParcelableVolumeInfo();
                parcelableVolumeInfo.f = parcel.readInt();
                parcelableVolumeInfo.h = parcel.readInt();
                parcelableVolumeInfo.i = parcel.readInt();
                parcelableVolumeInfo.j = parcel.readInt();
                parcelableVolumeInfo.g = parcel.readInt();
                return parcelableVolumeInfo;
            case 3:
                int handleEnd = ParcelReader.readObjectEnd(parcel);
                PendingIntent getCredentialIntent = null;
                while (parcel.dataPosition() < handleEnd) {
                    int header = parcel.readInt();
                    if (((char) header) != '\u0001') {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        getCredentialIntent = (PendingIntent) ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                ParcelReader.checkEnd(parcel, handleEnd);
                return new PendingGetCredentialHandle(getCredentialIntent);
            case 4:
                int importEnd = ParcelReader.readObjectEnd(parcel);
                PendingIntent importIntent = null;
                while (parcel.dataPosition() < importEnd) {
                    int header = parcel.readInt();
                    if (((char) header) != '\u0001') {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        importIntent = (PendingIntent) ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                ParcelReader.checkEnd(parcel, importEnd);
                return new PendingImportCredentialsHandle(importIntent);
            case 5:
                return new PlaybackStateCompat(parcel);
            case 6:
                return new android.support.v4.media.session.PlaybackStateCompat(parcel);
            case 7:
                RangeDateSelector rangeDateSelector = new RangeDateSelector();
                rangeDateSelector.g = null;
                rangeDateSelector.h = null;
                rangeDateSelector.i = null;
                rangeDateSelector.j = null;
                rangeDateSelector.g = (Long) parcel.readValue(Long.class.getClassLoader());
                rangeDateSelector.h = (Long) parcel.readValue(Long.class.getClassLoader());
                return rangeDateSelector;
            case 8:
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 9:
                int ratingStyle = parcel.readInt();
                float ratingValue = parcel.readFloat();
                return new android.support.v4.media.RatingCompat(ratingStyle, ratingValue);
            case 10:
                int exportEnd = ParcelReader.readObjectEnd(parcel);
                while (parcel.dataPosition() < exportEnd) {
                    ParcelReader.skipField(parcel, parcel.readInt());
                }
                ParcelReader.checkEnd(parcel, exportEnd);
                return new RegisterExportResponse();
            case 11:
                int requestEnd = ParcelReader.readObjectEnd(parcel);
                List protocolTypes = Collections.EMPTY_LIST;
                String credentialType = "";
                String requestType = "";
                byte[] credentials = null;
                byte[] matcher = null;
                while (parcel.dataPosition() < requestEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            credentials = ParcelReader.readByteArray(parcel, header);
                            break;
                        case 2:
                            matcher = ParcelReader.readByteArray(parcel, header);
                            break;
                        case 3:
                            credentialType = ParcelReader.readString(parcel, header);
                            break;
                        case 4:
                            requestType = ParcelReader.readString(parcel, header);
                            break;
                        case 5:
                            protocolTypes = ParcelReader.readStringList(parcel, header);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.checkEnd(parcel, requestEnd);
                return new RegistrationRequest(credentials, matcher, credentialType, requestType, protocolTypes);
            case 12:
                int responseEnd = ParcelReader.readObjectEnd(parcel);
                while (parcel.dataPosition() < responseEnd) {
                    ParcelReader.skipField(parcel, parcel.readInt());
                }
                ParcelReader.checkEnd(parcel, responseEnd);
                return new RegistrationResponse();
            case 13:
                int messageEnd = ParcelReader.readObjectEnd(parcel);
                Bundle messageBundle = null;
                while (parcel.dataPosition() < messageEnd) {
                    int header = parcel.readInt();
                    if (((char) header) != '\u0002') {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        messageBundle = ParcelReader.readBundle(parcel, header);
                    }
                }
                ParcelReader.checkEnd(parcel, messageEnd);
                return new RemoteMessage(messageBundle);
            case 14:
                return new Requirements(parcel.readInt());
            case 15:
                ResultReceiver resultReceiver = new ResultReceiver();
                IBinder binder = parcel.readStrongBinder();
                int stubMarker = ReceiverBinderStub.marker;
                ReceiverBinder receiverBinder = null;
                if (binder != null) {
                    // Use the local implementation when the binder lives in this process, else wrap it in a proxy
                    IInterface localInterface = binder.queryLocalInterface(ReceiverBinder.descriptor);
                    if (localInterface != null && localInterface instanceof ReceiverBinder) {
                        receiverBinder = (ReceiverBinder) localInterface;
                    } else {
                        ReceiverBinderProxy proxy = new ReceiverBinderProxy();
                        receiverBinder = proxy;
                        proxy.remote = binder;
                    }
                }
                resultReceiver.f = receiverBinder;
                return resultReceiver;
            case 16:
                SingleDateSelector singleDateSelector = new SingleDateSelector();
                singleDateSelector.f = (Long) parcel.readValue(Long.class.getClassLoader());
                return singleDateSelector;
            case 17:
                return new StreamKey(parcel);
            case 18:
                parcel.getClass();
                long seconds = parcel.readLong();
                int nanoseconds = parcel.readInt();
                return new Timestamp(nanoseconds, seconds);
            case 20:
                int extensionEnd = ParcelReader.readObjectEnd(parcel);
                Bundle extensionBundle = null;
                int extensionVersion = 0;
                int extensionType = 0;
                while (parcel.dataPosition() < extensionEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        extensionVersion = ParcelReader.readInt(parcel, header);
                    } else if (c == 2) {
                        extensionType = ParcelReader.readInt(parcel, header);
                    } else if (c != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        extensionBundle = ParcelReader.readBundle(parcel, header);
                    }
                }
                ParcelReader.checkEnd(parcel, extensionEnd);
                return new GoogleSignInOptionsExtensionParcelable(extensionVersion, extensionType, extensionBundle);
            case 21:
                int teleporterEnd = ParcelReader.readObjectEnd(parcel);
                int teleporterVersion = 0;
                int teleporterType = 0;
                ParcelFileDescriptor parcelFileDescriptor = null;
                while (parcel.dataPosition() < teleporterEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        teleporterVersion = ParcelReader.readInt(parcel, header);
                    } else if (c == 2) {
                        parcelFileDescriptor = (ParcelFileDescriptor) ParcelReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    } else if (c != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        teleporterType = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.checkEnd(parcel, teleporterEnd);
                return new BitmapTeleporter(teleporterVersion, parcelFileDescriptor, teleporterType);
            case 22:
                int identityEnd = ParcelReader.readObjectEnd(parcel);
                int clientUid = 0;
                String clientPackageName = null;
                while (parcel.dataPosition() < identityEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        clientUid = ParcelReader.readInt(parcel, header);
                    } else if (c != 2) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        clientPackageName = ParcelReader.readString(parcel, header);
                    }
                }
                ParcelReader.checkEnd(parcel, identityEnd);
                return new ClientIdentity(clientUid, clientPackageName);
            case 23:
                int availabilityEnd = ParcelReader.readObjectEnd(parcel);
                boolean available = false;
                int availabilityStatus = 0;
                while (parcel.dataPosition() < availabilityEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        available = ParcelReader.readBoolean(parcel, header);
                    } else if (c != 2) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        availabilityStatus = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.checkEnd(parcel, availabilityEnd);
                return new ModuleAvailabilityResponse(availabilityStatus, available);
            case 24:
                int diagnosticsEnd = ParcelReader.readObjectEnd(parcel);
                String entityName = null;
                int entityVersion = 0;
                int entityValue = 0;
                while (parcel.dataPosition() < diagnosticsEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        entityVersion = ParcelReader.readInt(parcel, header);
                    } else if (c == 2) {
                        entityName = ParcelReader.readString(parcel, header);
                    } else if (c != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        entityValue = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.checkEnd(parcel, diagnosticsEnd);
                return new FavaDiagnosticsEntity(entityVersion, entityName, entityValue);
            case 25:
                int telemetryEnd = ParcelReader.readObjectEnd(parcel);
                int telemetryVersion = 0;
                List invocations = null;
                while (parcel.dataPosition() < telemetryEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        telemetryVersion = ParcelReader.readInt(parcel, header);
                    } else if (c != 2) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        invocations = ParcelReader.readTypedList(parcel, header, MethodInvocation.CREATOR);
                    }
                }
                ParcelReader.checkEnd(parcel, telemetryEnd);
                return new TelemetryData(telemetryVersion, invocations);
            case 26:
                int installEnd = ParcelReader.readObjectEnd(parcel);
                PendingIntent installIntent = null;
                while (parcel.dataPosition() < installEnd) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        installIntent = (PendingIntent) ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                ParcelReader.checkEnd(parcel, installEnd);
                return new ModuleInstallIntentResponse(installIntent);
            case 27:
                int converterEnd = ParcelReader.readObjectEnd(parcel);
                int converterVersion = 0;
                StringToIntConverter stringToIntConverter = null;
                while (parcel.dataPosition() < converterEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        converterVersion = ParcelReader.readInt(parcel, header);
                    } else if (c != 2) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        stringToIntConverter = (StringToIntConverter) ParcelReader.readParcelable(parcel, header, StringToIntConverter.CREATOR);
                    }
                }
                ParcelReader.checkEnd(parcel, converterEnd);
                return new zaa(converterVersion, stringToIntConverter);
            case 28:
                int signInEnd = ParcelReader.readObjectEnd(parcel);
                int resultVersion = 0;
                int resultCode = 0;
                Intent intent = null;
                while (parcel.dataPosition() < signInEnd) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == 1) {
                        resultVersion = ParcelReader.readInt(parcel, header);
                    } else if (c == 2) {
                        resultCode = ParcelReader.readInt(parcel, header);
                    } else if (c != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        intent = (Intent) ParcelReader.readParcelable(parcel, header, Intent.CREATOR);
                    }
                }
                ParcelReader.checkEnd(parcel, signInEnd);
                return new com.google.android.gms.signin.internal.zaa(resultVersion, resultCode, intent);
            default:
                int accountEnd = ParcelReader.readObjectEnd(parcel);
                String accountId = null;
                String idToken = null;
                String email = null;
                String displayName = null;
                Uri photoUrl = null;
                String serverAuthCode = null;
                String obfuscatedId = null;
                List grantedScopes = null;
                String givenName = null;
                String familyName = null;
                long expirationTime = 0;
                int accountVersion = 0;
                while (parcel.dataPosition() < accountEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            accountVersion = ParcelReader.readInt(parcel, header);
                            break;
                        case 2:
                            accountId = ParcelReader.readString(parcel, header);
                            break;
                        case 3:
                            idToken = ParcelReader.readString(parcel, header);
                            break;
                        case 4:
                            email = ParcelReader.readString(parcel, header);
                            break;
                        case 5:
                            displayName = ParcelReader.readString(parcel, header);
                            break;
                        case 6:
                            photoUrl = (Uri) ParcelReader.readParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case 7:
                            serverAuthCode = ParcelReader.readString(parcel, header);
                            break;
                        case '\b':
                            expirationTime = ParcelReader.readLong(parcel, header);
                            break;
                        case '\t':
                            obfuscatedId = ParcelReader.readString(parcel, header);
                            break;
                        case '\n':
                            grantedScopes = ParcelReader.readTypedList(parcel, header, Scope.CREATOR);
                            break;
                        case 11:
                            givenName = ParcelReader.readString(parcel, header);
                            break;
                        case '\f':
                            familyName = ParcelReader.readString(parcel, header);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.checkEnd(parcel, accountEnd);
                return new GoogleSignInAccount(accountVersion, accountId, idToken, email, displayName, photoUrl, serverAuthCode, expirationTime, obfuscatedId, grantedScopes, givenName, familyName);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new ParcelableSparseBooleanArray[i];
            case 1:
                return new ParcelableSparseIntArray[i];
            case 2:
                return new ParcelableVolumeInfo[i];
            case 3:
                return new PendingGetCredentialHandle[i];
            case 4:
                return new PendingImportCredentialsHandle[i];
            case 5:
                return new PlaybackStateCompat[i];
            case 6:
                return new android.support.v4.media.session.PlaybackStateCompat[i];
            case 7:
                return new RangeDateSelector[i];
            case 8:
                return new RatingCompat[i];
            case 9:
                return new android.support.v4.media.RatingCompat[i];
            case 10:
                return new RegisterExportResponse[i];
            case 11:
                return new RegistrationRequest[i];
            case 12:
                return new RegistrationResponse[i];
            case 13:
                return new RemoteMessage[i];
            case 14:
                return new Requirements[i];
            case 15:
                return new ResultReceiver[i];
            case 16:
                return new SingleDateSelector[i];
            case 17:
                return new StreamKey[i];
            case 18:
                return new Timestamp[i];
            case 20:
                return new GoogleSignInOptionsExtensionParcelable[i];
            case 21:
                return new BitmapTeleporter[i];
            case 22:
                return new ClientIdentity[i];
            case 23:
                return new ModuleAvailabilityResponse[i];
            case 24:
                return new FavaDiagnosticsEntity[i];
            case 25:
                return new TelemetryData[i];
            case 26:
                return new ModuleInstallIntentResponse[i];
            case 27:
                return new zaa[i];
            case 28:
                return new com.google.android.gms.signin.internal.zaa[i];
            default:
                return new GoogleSignInAccount[i];
        }
    }
}
