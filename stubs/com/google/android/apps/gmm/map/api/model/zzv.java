// Stand-in for a renamed integer point class of a maps library (zzv): x in zza, y in zzb.
package com.google.android.apps.gmm.map.api.model;

public final class zzv {
    public final int zza;
    public final int zzb;

    public zzv(int zza, int zzb) {
        this.zza = zza;
        this.zzb = zzb;
    }
}
