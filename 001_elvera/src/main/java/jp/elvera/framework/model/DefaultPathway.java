/*
 * Models a pathway: an ID, a name, a map of positioned elements, an element size and a background
 * image. The image is kept as encoded bytes plus a format name. getBackgroundImage decodes the
 * bytes on demand and caches the result in a SoftReference, decoding again after that reference is
 * cleared. writeExternal writes the version, optional ID and name, format name, length-prefixed
 * image bytes, element size and then key/element pairs; readExternal reads in the same order and
 * stops when reading the next key throws EOFException, so the elements must come last.
 */
package jp.elvera.framework.model;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.lang.ref.SoftReference;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * パスウェイを表すIPathwayインターフェースの既定の実装です。
 * </p>
 * <p>
 * パスウェイはIDと名前を持ちます。
 * </p>
 * 
 */
public class DefaultPathway extends AbstractSeriesElement implements
IPathway {

	public static final String BACKGROUND_IMAGE_PROPERTY = "backgroundImage";
	public static final String ELEMENT_SIZE_PROPERTY = "elementSize";

	public DefaultPathway() {
	}

	/**
	 * IDのみを持つDefaultPathwayを構築します。
	 * 
	 * @param ID
	 *            このDefaultPathwayのID。
	 */
	public DefaultPathway(String ID) {
		this(ID, null);
	}

	/**
	 * ID, 名前を持つDefaultPathwayを構築します。
	 * 
	 * @param ID
	 *            このDefaultPathwayのID。
	 * @param name
	 *            このDefaultPathwayの名前。
	 */
	public DefaultPathway(String ID, String name) {
		setID(ID);
		setName(name);
	}

	/**
	 * 指定されたIPathwayと同じPathwayを持つDefaultPathwayインスタンスを生成します。
	 * 
	 * @param original
	 *            コピー元のIPathwayインスタンス。
	 * @throws IllegalArgumentException
	 *             elementSizeがnullの場合。
	 */
	public DefaultPathway(IPathway original) {
		// Each element is copied as a new DefaultPathwayElement holding only its ID and a cloned
		// location, so later moves on the copy do not touch the original.
		this(original.getID(), original.getName());
		setElementSize(original.getElementSize());

		for (Map.Entry<String, IPathwayElement> entry : original
				.getElementMap().entrySet()) {
			IPathwayElement element = entry.getValue();
			Point location = element.getLocation();
			elementMap.put(entry.getKey(), new DefaultPathwayElement(element
					.getID(), location == null ? null : (Point) location.clone()));
		}
		setSeries(original.getSeries());
		// A DefaultPathway shares its encoded bytes (the same array). Any other source has its
		// image encoded in imageFormatName; if that fails, imageData stays null and writeExternal
		// writes length 0.
		if (original instanceof DefaultPathway) {
			DefaultPathway defaultOriginal = (DefaultPathway) original;
			// イメージデータをそのまま保持
			setImageData(defaultOriginal.getImageData());
			setImageFormatName(defaultOriginal.getImageFormatName());
		} else {
			Image image = original.getBackgroundImage();
			// Set even when the image is null; getBackgroundImage then falls back to imageData.
			this.backgroundImageReference = new SoftReference(image);
			if (image != null) {
				try {
					// Encoding uses the current imageFormatName, which at this point is still the
					// default "png".
					setImageData(encodeImage(image));
				} catch (IOException ex) {
				}
			}
		}
	}

	@Override
	public Image getBackgroundImage() {
		// The cached image is returned first; only when the reference is absent or has been
		// cleared are the bytes decoded, and a successful decode refills the cache.
		if (backgroundImageReference != null) {
			Image image = (Image) backgroundImageReference.get();
			if (image != null) {
				return image;
			}
		}
		if (imageData == null) {
			return null;
		}
		try {
			Image image = decodeImage(imageData);
			if (image == null) {
				return null;
			} else {
				backgroundImageReference = new SoftReference(image);
				return image;
			}
		} catch (IOException ex) {
			return null;
		}
	}

	@Override
	public Map<String, IPathwayElement> getElementMap() {
		return elementMap;
	}

	@Override
	public IPathway.SizeVariant getElementSize() {
		return elementSize;
	}

	public void setElementSize(IPathway.SizeVariant elementSize) {
		Validate.notNull(elementSize, "elementSize is null");
		IPathway.SizeVariant oldElementSize = this.elementSize;
		this.elementSize = elementSize;
		// Notifies listeners under ELEMENT_SIZE_PROPERTY; a null size is rejected before any state
		// changes.
		firePropertyChange(ELEMENT_SIZE_PROPERTY, oldElementSize,
				this.elementSize);
	}

	public void setImageData(byte[] data) {
		this.imageData = data;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this pathway's image bytes.
	 */
	public byte[] getImageData() {
		return imageData;
	}

	public String getImageFormatName() {
		return imageFormatName;
	}

	public void setImageFormatName(String formatName) {
		// The name must be one the local ImageIO can write, so a null or unknown name throws
		// IllegalArgumentException, also while reading a stream; already stored bytes are not
		// re-encoded.
		Validate.isTrue(ArrayUtils.contains(ImageIO.getWriterFormatNames(),
				formatName), "Unsupported format: ", formatName);
		this.imageFormatName = formatName;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("ID", getID()).append("name",
				getName()).append(ELEMENT_SIZE_PROPERTY, getElementSize())
				.toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeInt(version);
		// A flag precedes each optional string because writeUTF cannot take null; the format name
		// needs no flag since its setter never lets it become null.
		if (getID() == null) {
			output.writeBoolean(false);
		} else {
			output.writeBoolean(true);
			output.writeUTF(getID());
		}
		if (getName() == null) {
			output.writeBoolean(false);
		} else {
			output.writeBoolean(true);
			output.writeUTF(getName());
		}
		//画像データをそのまま保存
		output.writeUTF(getImageFormatName());
		if (imageData == null) {
			// 長さ0は読み込み時に画像なしとして扱われる
			output.writeInt(0);
		} else {
			output.writeInt(imageData.length);
			output.write(imageData);
		}
		output.writeObject(getElementSize());
		for (Map.Entry<String, IPathwayElement> entry : elementMap.entrySet()) {
			output.writeUTF(entry.getKey());
			output.writeObject(entry.getValue());
		}
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		input.readInt();
		if (input.readBoolean()) {
			setID(input.readUTF());
		}
		if (input.readBoolean()) {
			setName(input.readUTF());
		}
		//画像データをそのまま読み込み
		setImageFormatName(input.readUTF());
		int length = input.readInt();
		// A negative length means the stream is damaged; zero restores a missing image, mirroring
		// what writeExternal writes for null data.
		if (length < 0) {
			throw new StreamCorruptedException("Invalid image data length: "
					+ length);
		}
		if (length == 0) {
			setImageData(null);
		} else {
			setImageData(readImageData(input, length));
		}
		setElementSize((IPathway.SizeVariant) input.readObject());
		try {
			while (true) {
				String key = input.readUTF();
				IPathwayElement value = (IPathwayElement) input.readObject();
				// Entries are added to the existing map without clearing it, so any elements
				// already present are kept unless a key repeats.
				elementMap.put(key, value);
			}
		} catch (EOFException e) {
			// ストリームの終端で要素の読み込みを終える
		}
	}

	private static final int version = 1;

	private final Map<String, IPathwayElement> elementMap = new PathwayElementMap();

	private IPathway.SizeVariant elementSize = IPathway.SizeVariant.SMALL;

	//イメージデータ(serialize用）
	private byte[] imageData;

	//イメージフォーマット（serialize用）
	private String imageFormatName = "png";

	private SoftReference backgroundImageReference;

	private static byte[] readImageData(ObjectInput input, int length)
			throws IOException {
		// Reading in chunks of at most 8192 bytes keeps a large declared length from allocating
		// everything up front; e.g. 20000 bytes arrive as 8192, 8192 and 3616, and readFully
		// throws EOFException if the stream ends early.
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(
				length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			input.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

	private byte[] encodeImage(Image image) throws IOException {
		RenderedImage rendered;
		// An Image that is not a RenderedImage is first drawn into an ARGB BufferedImage of the
		// same size.
		if (image instanceof RenderedImage) {
			rendered = (RenderedImage) image;
		} else {
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			// getWidth(null) and getHeight(null) return -1 while the size is unknown, and such an
			// image yields null instead of bytes.
			if (width <= 0 || height <= 0) {
				return null;
			}
			BufferedImage buffered = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = buffered.createGraphics();
			graphics.drawImage(image, 0, 0, null);
			graphics.dispose();
			rendered = buffered;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer handles the format, which also yields null,
		// so imageData stays null.
		if (!ImageIO.write(rendered, imageFormatName, output)) {
			return null;
		}
		return output.toByteArray();
	}

	private Image decodeImage(byte[] data) throws IOException {
		// An empty array returns null; ImageIO.read also returns null when no reader recognizes
		// the data, and getBackgroundImage then returns null without caching.
		if (data.length == 0) {
			return null;
		} else {
			BufferedInputStream input = null;
			try {
				input = new BufferedInputStream(new ByteArrayInputStream(data));
				Image image = ImageIO.read(input);
				return image;
			} catch (IOException e) {
				throw e;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException ex) {
					}
				}
			}
		}
	}


}
