package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.os.WorkSource;

import com.google.android.gms.auth.AccountChangeEvent;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.stats.WakeLockEvent;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.Attachment;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensions;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsClientOutputs;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria;
import com.google.android.gms.fido.fido2.api.common.GoogleThirdPartyPaymentExtension;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity;
import com.google.android.gms.fido.fido2.api.common.TokenBinding;
import com.google.android.gms.fido.fido2.api.common.zzab;
import com.google.android.gms.fido.fido2.api.common.zzad;
import com.google.android.gms.fido.fido2.api.common.zzag;
import com.google.android.gms.fido.fido2.api.common.zzai;
import com.google.android.gms.fido.fido2.api.common.zzak;
import com.google.android.gms.fido.fido2.api.common.zzz;
import com.google.android.gms.internal.location.zze;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SleepClassifyEvent;
import com.google.android.gms.location.zzal;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable creator shared by many classes; {@code type} selects which one is built.
 */
public final class MultiParcelCreator
        implements Parcelable.Creator {
    public final int type;

    public MultiParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int type = this.type;
        long longValue = 0L;
        int intValue = 0;
        ImmutableBytes thirdBytes = null;
        Object result = null;
        switch (type) {
            case 0:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    String id = null;
                    String displayName = null;
                    String givenName = null;
                    String familyName = null;
                    Uri profilePictureUri = null;
                    String password = null;
                    String idToken = null;
                    String phoneNumber = null;
                    PublicKeyCredential credential = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                id = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0002':
                                displayName = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0003':
                                givenName = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0004':
                                familyName = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0005':
                                profilePictureUri = (Uri) ParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                                continue;
                            case '\u0006':
                                password = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0007':
                                idToken = ParcelReader.createString(parcel, header);
                                continue;
                            case '\b':
                                phoneNumber = ParcelReader.createString(parcel, header);
                                continue;
                            case '\t':
                                credential = (PublicKeyCredential) ParcelReader.createParcelable(parcel, header,
                                        PublicKeyCredential.CREATOR);
                                continue;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new SignInCredential(id, displayName, givenName, familyName, profilePictureUri, password,
                            idToken, phoneNumber, credential);
                }
            case 1:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    String id = null;
                    String password = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                            }
                            password = ParcelReader.createString(parcel, header);
                            continue;
                        }
                        id = ParcelReader.createString(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new SignInPassword(id, password);
                }
            case 2:
                {
                    String name = parcel.readString();
                    try {
                        if (false) {
                            throw (TransportParseException) null;
                        }
                        result = Transport.fromString(name);
                    } catch (TransportParseException e) {
                        ErrorLogger.log(e);
                    }
                    return result;
                }
            case 3:
                {
                    String name = parcel.readString();
                    try {
                        result = Attachment.fromString(name);
                    } catch (AttachmentParseException e) {
                        ErrorLogger.log(e);
                    }
                    return result;
                }
            case 4:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    long timeoutMillis = 0L;
                    int versionCode = 0;
                    int httpMethod = 0;
                    String url = null;
                    byte[] body = null;
                    Bundle headers = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    if (field != '\u0004') {
                                        if (field != '\u0005') {
                                            if (field != '\u03e8') {
                                                ParcelReader.skipUnknownField(parcel, header);
                                                continue;
                                            }
                                            versionCode = ParcelReader.readInt(parcel, header);
                                            continue;
                                        }
                                        headers = ParcelReader.createBundle(parcel, header);
                                        continue;
                                    }
                                    body = ParcelReader.createByteArray(parcel, header);
                                    continue;
                                }
                                timeoutMillis = ParcelReader.readLong(parcel, header);
                                continue;
                            }
                            httpMethod = ParcelReader.readInt(parcel, header);
                            continue;
                        }
                        url = ParcelReader.createString(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new ProxyRequest(versionCode, url, httpMethod, timeoutMillis, body, headers);
                }
            case 5:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    Intent intent = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        intent = (Intent) ParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new CloudMessage(intent);
                }
            case 6:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    int statusCode = 0;
                    PendingIntent resolution = null;
                    String message = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    if (field != '\u0004') {
                                        ParcelReader.skipUnknownField(parcel, header);
                                        continue;
                                    }
                                    message = ParcelReader.createString(parcel, header);
                                    continue;
                                }
                                resolution = (PendingIntent) ParcelReader.createParcelable(parcel, header,
                                        PendingIntent.CREATOR);
                                continue;
                            }
                            statusCode = ParcelReader.readInt(parcel, header);
                            continue;
                        }
                        intValue = ParcelReader.readInt(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new ConnectionResult(intValue, statusCode, resolution, message);
                }
            case 7:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    float powerPercentage = 0.0F;
                    long timeMillis = 0L;
                    long elapsedRealtime = 0L;
                    long timeout = 0L;
                    int versionCode = 0;
                    int eventType = 0;
                    int wakeLockType = 0;
                    int deviceState = 0;
                    boolean release = false;
                    String wakeLockName = null;
                    ArrayList callingPackages = null;
                    String secondaryWakeLockName = null;
                    String hostPackage = null;
                    String codePackage = null;
                    String acquiredWithTimeout = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                versionCode = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0002':
                                timeMillis = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u0004':
                                wakeLockName = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0005':
                                wakeLockType = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0006':
                                callingPackages = ParcelReader.createStringList(parcel, header);
                                continue;
                            case '\b':
                                elapsedRealtime = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\n':
                                hostPackage = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u000b':
                                eventType = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\f':
                                secondaryWakeLockName = ParcelReader.createString(parcel, header);
                                continue;
                            case '\r':
                                codePackage = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u000e':
                                deviceState = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u000f':
                                powerPercentage = ParcelReader.readFloat(parcel, header);
                                continue;
                            case '\u0010':
                                timeout = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u0011':
                                acquiredWithTimeout = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0012':
                                release = ParcelReader.readBoolean(parcel, header);
                                continue;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new WakeLockEvent(versionCode, timeMillis, eventType, wakeLockName, wakeLockType,
                            callingPackages, secondaryWakeLockName, elapsedRealtime, deviceState, hostPackage,
                            codePackage, powerPercentage, timeout, acquiredWithTimeout, release);
                }
            case 8:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    long timestamp = 0L;
                    int version = 0;
                    int changeType = 0;
                    int eventIndex = 0;
                    String accountName = null;
                    String changeData = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                version = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0002':
                                timestamp = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u0003':
                                accountName = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0004':
                                changeType = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0005':
                                eventIndex = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0006':
                                changeData = ParcelReader.createString(parcel, header);
                                continue;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new AccountChangeEvent(version, timestamp, accountName, changeType, eventIndex, changeData);
                }
            case 9:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        intValue = ParcelReader.readBoolean(parcel, header) ? 1 : 0;
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new zzz(intValue != 0);
                }
            case 10:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    long maxUpdateAgeMillis = Long.MAX_VALUE;
                    int granularity = 0;
                    boolean bypass = false;
                    zze impersonation = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    if (field != '\u0005') {
                                        ParcelReader.skipUnknownField(parcel, header);
                                        continue;
                                    }
                                    impersonation = (zze) ParcelReader.createParcelable(parcel, header, zze.CREATOR);
                                    continue;
                                }
                                bypass = ParcelReader.readBoolean(parcel, header);
                                continue;
                            }
                            granularity = ParcelReader.readInt(parcel, header);
                            continue;
                        }
                        maxUpdateAgeMillis = ParcelReader.readLong(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new LastLocationRequest(maxUpdateAgeMillis, granularity, bypass, impersonation);
                }
            case 11:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    int locationStatus = 1000;
                    long elapsedRealtimeNs = 0L;
                    int cellStatus = 1;
                    int wifiStatus = 1;
                    zzal[] batchedStatus = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                cellStatus = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0002':
                                wifiStatus = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0003':
                                elapsedRealtimeNs = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u0004':
                                locationStatus = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0005':
                                batchedStatus = (zzal[]) ParcelReader.createTypedArray(parcel, header, zzal.CREATOR);
                                continue;
                            case '\u0006':
                                {
                                    // read and discarded
                                    ParcelReader.readBoolean(parcel, header);
                                    continue;
                                }
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new LocationAvailability(locationStatus, cellStatus, wifiStatus, elapsedRealtimeNs,
                            batchedStatus);
                }
            case 12:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        longValue = ParcelReader.readLong(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new zzab(longValue);
                }
            case 13:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        intValue = ParcelReader.readBoolean(parcel, header) ? 1 : 0;
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new zzad(intValue != 0);
                }
            case 14:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    zze impersonation = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                            }
                            impersonation = (zze) ParcelReader.createParcelable(parcel, header, zze.CREATOR);
                            continue;
                        }
                        intValue = ParcelReader.readBoolean(parcel, header) ? 1 : 0;
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new com.google.android.gms.location.zzad(intValue != 0, impersonation);
                }
            case 15:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        intValue = ParcelReader.readBoolean(parcel, header) ? 1 : 0;
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new GoogleThirdPartyPaymentExtension(intValue != 0);
                }
            case 16:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    WorkSource workSource = new WorkSource();
                    long durationMillis = Long.MAX_VALUE;
                    long expirationTime = Long.MAX_VALUE;
                    float minUpdateDistance = 0.0F;
                    long maxUpdateAgeMillis = -1L;
                    int maxUpdates = Integer.MAX_VALUE;
                    int priority = 102;
                    long maxUpdateDelayMillis = 0L;
                    long minUpdateIntervalMillis = 600000L;
                    boolean waitForAccurateLocation = false;
                    int granularity = 0;
                    int throttleBehavior = 0;
                    boolean bypass = false;
                    zze impersonation = null;
                    long intervalMillis = 3600000L;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                priority = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0002':
                                intervalMillis = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u0003':
                                minUpdateIntervalMillis = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u0005':
                                durationMillis = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u0006':
                                maxUpdates = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0007':
                                minUpdateDistance = ParcelReader.readFloat(parcel, header);
                                continue;
                            case '\b':
                                maxUpdateDelayMillis = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\t':
                                waitForAccurateLocation = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\n':
                                expirationTime = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\u000b':
                                maxUpdateAgeMillis = ParcelReader.readLong(parcel, header);
                                continue;
                            case '\f':
                                granularity = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\r':
                                throttleBehavior = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u000f':
                                bypass = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\u0010':
                                workSource = (WorkSource) ParcelReader.createParcelable(parcel, header,
                                        WorkSource.CREATOR);
                                continue;
                            case '\u0011':
                                impersonation = (zze) ParcelReader.createParcelable(parcel, header, zze.CREATOR);
                                continue;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new LocationRequest(priority, intervalMillis, minUpdateIntervalMillis,
                            maxUpdateDelayMillis, durationMillis, expirationTime, maxUpdates, minUpdateDistance,
                            waitForAccurateLocation, maxUpdateAgeMillis, granularity, throttleBehavior, bypass,
                            workSource, impersonation);
                }
            case 17:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    List locations = LocationResult.g;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        locations = ParcelReader.createTypedList(parcel, header, Location.CREATOR);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new LocationResult(locations);
                }
            case 18:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    int version = 0;
                    int batchPeriod = 0;
                    int maxMethodInvocations = 0;
                    boolean invocationTelemetryEnabled = false;
                    boolean timingTelemetryEnabled = false;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    if (field != '\u0004') {
                                        if (field != '\u0005') {
                                            ParcelReader.skipUnknownField(parcel, header);
                                            continue;
                                        }
                                        maxMethodInvocations = ParcelReader.readInt(parcel, header);
                                        continue;
                                    }
                                    batchPeriod = ParcelReader.readInt(parcel, header);
                                    continue;
                                }
                                timingTelemetryEnabled = ParcelReader.readBoolean(parcel, header);
                                continue;
                            }
                            invocationTelemetryEnabled = ParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        version = ParcelReader.readInt(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new RootTelemetryConfiguration(version, batchPeriod, maxMethodInvocations,
                            invocationTelemetryEnabled, timingTelemetryEnabled);
                }
            case 19:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    String value = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        value = ParcelReader.createString(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new zzag(value);
                }
            case 20:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    boolean needBle = false;
                    ArrayList requests = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    ParcelReader.skipUnknownField(parcel, header);
                                    continue;
                                }
                                needBle = ParcelReader.readBoolean(parcel, header);
                                continue;
                            }
                            intValue = ParcelReader.readBoolean(parcel, header) ? 1 : 0;
                            continue;
                        }
                        requests = ParcelReader.createTypedList(parcel, header, LocationRequest.CREATOR);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new LocationSettingsRequest(requests, intValue != 0, needBle);
                }
            case 21:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    Status status = null;
                    LocationSettingsStates states = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                            }
                            states = (LocationSettingsStates) ParcelReader.createParcelable(parcel, header,
                                    LocationSettingsStates.CREATOR);
                            continue;
                        }
                        status = (Status) ParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new LocationSettingsResult(status, states);
                }
            case 22:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    byte[] firstArray = null;
                    byte[] secondArray = null;
                    byte[] thirdArray = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    if (field != '\u0004') {
                                        ParcelReader.skipUnknownField(parcel, header);
                                        continue;
                                    }
                                    intValue = ParcelReader.readInt(parcel, header);
                                    continue;
                                }
                                thirdArray = ParcelReader.createByteArray(parcel, header);
                                continue;
                            }
                            secondArray = ParcelReader.createByteArray(parcel, header);
                            continue;
                        }
                        firstArray = ParcelReader.createByteArray(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    ImmutableBytes firstBytes = firstArray == null ? null
                            : ImmutableBytes.copyOf(firstArray.length, firstArray);
                    ImmutableBytes secondBytes = secondArray == null ? null
                            : ImmutableBytes.copyOf(secondArray.length, secondArray);
                    if (thirdArray != null) {
                        thirdBytes = ImmutableBytes.copyOf(thirdArray.length, thirdArray);
                        result = thirdBytes;
                    }
                    return new zzai(firstBytes, secondBytes, thirdBytes, intValue);
                }
            case 23:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    boolean gpsUsable = false;
                    boolean networkLocationUsable = false;
                    boolean bleUsable = false;
                    boolean gpsPresent = false;
                    boolean networkLocationPresent = false;
                    boolean blePresent = false;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                gpsUsable = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\u0002':
                                networkLocationUsable = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\u0003':
                                bleUsable = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\u0004':
                                gpsPresent = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\u0005':
                                networkLocationPresent = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\u0006':
                                blePresent = ParcelReader.readBoolean(parcel, header);
                                continue;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new LocationSettingsStates(gpsUsable, networkLocationUsable, bleUsable, gpsPresent,
                            networkLocationPresent, blePresent);
                }
            case 24:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            ParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        intValue = ParcelReader.readInt(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new com.google.android.gms.common.internal.zzai(intValue);
                }
            case 25:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    // an empty array field resets the value and keeps reading
                    outer: while (true) {
                        byte[][] arrays = null;
                        while (parcel.dataPosition() < end) {
                            int header = parcel.readInt();
                            if ((char) header != '\u0001') {
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                            }
                            int size = ParcelReader.readSize(parcel, header);
                            int dataPosition = parcel.dataPosition();
                            if (size == 0) {
                                continue outer;
                            }
                            int count = parcel.readInt();
                            arrays = new byte[count][];
                            for (int index = 0; index < count; index++) {
                                arrays[index] = parcel.createByteArray();
                            }
                            parcel.setDataPosition(dataPosition + size);
                        }
                        ParcelReader.ensureAtEnd(parcel, end);
                        return new zzak(arrays);
                    }
                }
            case 26:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    long firstTime = -1L;
                    long secondTime = -1L;
                    int firstStatus = 1;
                    int secondStatus = 1;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    if (field != '\u0004') {
                                        ParcelReader.skipUnknownField(parcel, header);
                                        continue;
                                    }
                                    secondTime = ParcelReader.readLong(parcel, header);
                                    continue;
                                }
                                firstTime = ParcelReader.readLong(parcel, header);
                                continue;
                            }
                            secondStatus = ParcelReader.readInt(parcel, header);
                            continue;
                        }
                        firstStatus = ParcelReader.readInt(parcel, header);
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new zzal(firstStatus, secondStatus, firstTime, secondTime);
                }
            case 27:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    PublicKeyCredentialRpEntity rpEntity = null;
                    PublicKeyCredentialUserEntity userEntity = null;
                    byte[] challenge = null;
                    ArrayList parameters = null;
                    Double timeoutSeconds = null;
                    ArrayList excludeList = null;
                    AuthenticatorSelectionCriteria selectionCriteria = null;
                    Integer requestId = null;
                    TokenBinding tokenBinding = null;
                    String attestationPreference = null;
                    AuthenticationExtensions extensions = null;
                    String jsonString = null;
                    ResultReceiver resultReceiver = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0002':
                                rpEntity = (PublicKeyCredentialRpEntity) ParcelReader.createParcelable(parcel, header,
                                        PublicKeyCredentialRpEntity.CREATOR);
                                continue;
                            case '\u0003':
                                userEntity = (PublicKeyCredentialUserEntity) ParcelReader.createParcelable(parcel,
                                        header, PublicKeyCredentialUserEntity.CREATOR);
                                break;
                            case '\u0004':
                                challenge = ParcelReader.createByteArray(parcel, header);
                                break;
                            case '\u0005':
                                parameters = ParcelReader.createTypedList(parcel, header,
                                        PublicKeyCredentialParameters.CREATOR);
                                break;
                            case '\u0006':
                                timeoutSeconds = ParcelReader.readDoubleObject(parcel, header);
                                break;
                            case '\u0007':
                                excludeList = ParcelReader.createTypedList(parcel, header,
                                        PublicKeyCredentialDescriptor.CREATOR);
                                break;
                            case '\b':
                                selectionCriteria = (AuthenticatorSelectionCriteria) ParcelReader.createParcelable(
                                        parcel, header, AuthenticatorSelectionCriteria.CREATOR);
                                break;
                            case '\t':
                                requestId = ParcelReader.readIntegerObject(parcel, header);
                                break;
                            case '\n':
                                tokenBinding = (TokenBinding) ParcelReader.createParcelable(parcel, header,
                                        TokenBinding.CREATOR);
                                break;
                            case '\u000b':
                                attestationPreference = ParcelReader.createString(parcel, header);
                                break;
                            case '\f':
                                extensions = (AuthenticationExtensions) ParcelReader.createParcelable(parcel, header,
                                        AuthenticationExtensions.CREATOR);
                                break;
                            case '\r':
                                jsonString = ParcelReader.createString(parcel, header);
                                break;
                            case '\u000e':
                                resultReceiver = (ResultReceiver) ParcelReader.createParcelable(parcel, header,
                                        ResultReceiver.CREATOR);
                                break;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                break;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new PublicKeyCredentialCreationOptions(rpEntity, userEntity, challenge, parameters,
                            timeoutSeconds, excludeList, selectionCriteria, requestId, tokenBinding,
                            attestationPreference, extensions, jsonString, resultReceiver);
                }
            case 28:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    int timestamp = 0;
                    int confidence = 0;
                    int motion = 0;
                    int light = 0;
                    int noise = 0;
                    int lightDiff = 0;
                    int nightOrDay = 0;
                    boolean powerOn = false;
                    int presenceConfidence = 0;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                timestamp = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0002':
                                confidence = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0003':
                                motion = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0004':
                                light = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0005':
                                noise = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0006':
                                lightDiff = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\u0007':
                                nightOrDay = ParcelReader.readInt(parcel, header);
                                continue;
                            case '\b':
                                powerOn = ParcelReader.readBoolean(parcel, header);
                                continue;
                            case '\t':
                                presenceConfidence = ParcelReader.readInt(parcel, header);
                                continue;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new SleepClassifyEvent(timestamp, confidence, motion, light, noise, lightDiff, nightOrDay,
                            powerOn, presenceConfidence);
                }
            default:
                {
                    int end = ParcelReader.validateObjectHeader(parcel);
                    String id = null;
                    String credentialType = null;
                    byte[] rawId = null;
                    AuthenticatorAttestationResponse attestationResponse = null;
                    AuthenticatorAssertionResponse assertionResponse = null;
                    AuthenticatorErrorResponse errorResponse = null;
                    AuthenticationExtensionsClientOutputs clientOutputs = null;
                    String authenticatorAttachment = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                id = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0002':
                                credentialType = ParcelReader.createString(parcel, header);
                                continue;
                            case '\u0003':
                                rawId = ParcelReader.createByteArray(parcel, header);
                                continue;
                            case '\u0004':
                                attestationResponse = (AuthenticatorAttestationResponse) ParcelReader.createParcelable(
                                        parcel, header, AuthenticatorAttestationResponse.CREATOR);
                                continue;
                            case '\u0005':
                                assertionResponse = (AuthenticatorAssertionResponse) ParcelReader.createParcelable(
                                        parcel, header, AuthenticatorAssertionResponse.CREATOR);
                                continue;
                            case '\u0006':
                                errorResponse = (AuthenticatorErrorResponse) ParcelReader.createParcelable(parcel,
                                        header, AuthenticatorErrorResponse.CREATOR);
                                continue;
                            case '\u0007':
                                clientOutputs = (AuthenticationExtensionsClientOutputs) ParcelReader.createParcelable(
                                        parcel, header, AuthenticationExtensionsClientOutputs.CREATOR);
                                continue;
                            case '\b':
                                authenticatorAttachment = ParcelReader.createString(parcel, header);
                                continue;
                            case '\t':
                                {
                                    // read and discarded
                                    ParcelReader.createString(parcel, header);
                                    continue;
                                }
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                continue;
                        }
                    }
                    ParcelReader.ensureAtEnd(parcel, end);
                    return new PublicKeyCredential(id, credentialType, rawId, attestationResponse, assertionResponse,
                            errorResponse, clientOutputs, authenticatorAttachment);
                }
        }
    }

    @Override
    public final Object[] newArray(int n) {
        switch (type) {
            case 0:
                return new SignInCredential[n];
            case 1:
                return new SignInPassword[n];
            case 2:
                return new Transport[n];
            case 3:
                return new Attachment[n];
            case 4:
                return new ProxyRequest[n];
            case 5:
                return new CloudMessage[n];
            case 6:
                return new ConnectionResult[n];
            case 7:
                return new WakeLockEvent[n];
            case 8:
                return new AccountChangeEvent[n];
            case 9:
                return new zzz[n];
            case 10:
                return new LastLocationRequest[n];
            case 11:
                return new LocationAvailability[n];
            case 12:
                return new zzab[n];
            case 13:
                return new zzad[n];
            case 14:
                return new com.google.android.gms.location.zzad[n];
            case 15:
                return new GoogleThirdPartyPaymentExtension[n];
            case 16:
                return new LocationRequest[n];
            case 17:
                return new LocationResult[n];
            case 18:
                return new RootTelemetryConfiguration[n];
            case 19:
                return new zzag[n];
            case 20:
                return new LocationSettingsRequest[n];
            case 21:
                return new LocationSettingsResult[n];
            case 22:
                return new zzai[n];
            case 23:
                return new LocationSettingsStates[n];
            case 24:
                return new com.google.android.gms.common.internal.zzai[n];
            case 25:
                return new zzak[n];
            case 26:
                return new zzal[n];
            case 27:
                return new PublicKeyCredentialCreationOptions[n];
            case 28:
                return new SleepClassifyEvent[n];
            default:
                return new PublicKeyCredential[n];
        }
    }
}
