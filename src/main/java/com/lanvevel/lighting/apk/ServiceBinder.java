/*
 * Binder that only carries a reference to the MeshService it was created with.
 */
package com.lanvevel.lighting.apk;

import android.os.Binder;

public final class ServiceBinder extends Binder
{
	
    final MeshService service;

    public ServiceBinder(MeshService service)
    {
        this.service = service;
    }

}
