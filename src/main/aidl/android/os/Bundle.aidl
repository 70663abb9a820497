// Declares the framework's Bundle parcelable for the billing interface (the SDK's framework.aidl
// carries this line; Debian's aidl has no copy of it).
package android.os;

parcelable Bundle;
