// Stand-in for Fresco's native memory library (libimagepipeline.so), written for this project:
// the JVM under Robolectric has no such library, so with the native memory chunks Fresco picks by
// default images never arrive. This Robolectric shadow, listed in robolectric.properties, makes
// the image pipeline use Java heap buffers instead, as Fresco does on a device without it.
package device;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImagePipelineConfig.class)
public class ShadowImagePipelineConfig {
    @Implementation
    protected int getMemoryChunkType() {
        return MemoryChunkType.BUFFER_MEMORY;
    }
}
