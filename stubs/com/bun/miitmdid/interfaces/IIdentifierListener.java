// Stand-in for the MSA device-id SDK's listener type; the SDK itself is absent here.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
}
