// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.TransparencyType, written from the runtime_memory
// mod's calls (OculusBufferAudit groups segments by it); only the groups the stand-in render types fall into.
package net.irisshaders.batchedentityrendering.impl;

public enum TransparencyType {
    OPAQUE,
    GENERAL_TRANSPARENT
}
