/*
 * Keeps a descriptor whose content is not parsed into fields, holding the content as raw bytes for
 * later use and for toString.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class UnknownDescriptor extends BaseDescriptor {
  static {
    Logger.getLogger(UnknownDescriptor.class.getName());
  }

  public ByteBuffer data;

  @Override
  public void readFrom(ByteBuffer buffer) throws IOException {
    // The slice shares the buffer's content from its current position and is limited to the
    // content size, so the caller's buffer position does not move here.
    this.data = (ByteBuffer) buffer.slice().limit(this.getContentSize());
  }

  @Override
  public String toString() {
    return "UnknownDescriptor{tag=" + this.tag + ", sizeOfInstance=" + this.sizeOfInstance + ", data=" + this.data + '}';
  }
}
