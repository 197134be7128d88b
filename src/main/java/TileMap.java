/*
 * Decodes a binary map blob into per-layer tile arrays, loads the sprites that supply tile frames,
 * and draws the visible tiles into an offscreen image for a 240x320 view. The constructor reads
 * the header, sprite ids, extra ids and layer descriptors, then decodes each layer in one of three
 * storage modes. It then sizes the view, selects the layers whose first flag byte is 't', and
 * calls loadResources, which ends with a first render. Callers shift offsetX and offsetY through
 * scrollHorizontal and scrollVertical, then call render. render redraws only the newly exposed
 * column or row unless dirty forces a full redraw.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//地图类
public final class TileMap {
	//缩放
	int scale = 1;
	//偏移
	int offsetX, offsetY;
	//tile横坐标个数
	int tilesX;
	//tile纵坐标个数
	int tilesY;
	//scroll
	int scrollX, scrollY;
	//上次绘制时的起始tile坐标
	private int lastTileX, lastTileY;
	//贴图是否更新
	boolean dirty;
	//sprite集合
	Sprite[] sprites;
	//留给render()的tile索引
	private byte[] tileIndices;
	//各个sprite的id
	private int[] spriteIds;
	//extra id
	private int[] extraIds;
	//地图的宽度和高度
	private int mapWidth;
	private int mapHeight;
	//tile的宽度和高度
	int tileWidth;
	int tileHeight;
	//层数
	private int layerCount;
	//震动剩余帧数
	int shakeTicks;
	//画面外仍算在屏内的边距
	int margin;
	//是否允许垂直滚动
	private boolean verticalScroll = true;
	//无限滚动的步长
	int scrollStep;
	//无限滚动限制点
	int wrapLimit;
	//存储图层一些信息
	private byte[][] layerFlags;
	//允许超出地图边界绘制
	private boolean unbounded = true;
	//地图数组
	int[][] layerTiles;
	//最终绘制贴图
	Image buffer;
	//buffer的绘制工具
	Graphics graphics;

	/**
	 * The blob holds a name length at offset 4 and the name at 6, followed by a 20-byte header,
	 * counted sprite and extra id lists, and six descriptor values per layer; index_0 tracks the
	 * read position through these sequential parts.
	 */
	public TileMap(byte[] data) {
		try {
			int index = 0;
			//header中地图名字length
			byte[] temp_2 = new byte[2];
			// Bytes 0 to 3 are skipped; the name length is a little-endian short.
			System.arraycopy(data, 4, temp_2, 0, temp_2.length);
			int headerNameLen;
			//header中地图名字
			byte[] headerNameBytes = new byte[headerNameLen = readShort(temp_2)];
			System.arraycopy(data, 6, headerNameBytes, 0, headerNameBytes.length);
			int index_0 = 6 + headerNameLen;
			String headerName = new String(headerNameBytes, "UTF-8");
			//header块剩下来的信息
			byte[] headerInfo = new byte[20];
			System.arraycopy(data, index_0, headerInfo, 0, headerInfo.length);
			index_0 += headerInfo.length;
			//地图的宽度和高度
			mapWidth = headerInfo[0] & 0xff | (headerInfo[1] << 8) & 0xffff;
			mapHeight = headerInfo[2] & 0xff | (headerInfo[3] << 8) & 0xffff;
			//地图的图层数
			layerCount = headerInfo[8] & 0xff | (headerInfo[9] << 8) & 0xffff;
			//tile的宽度和高度
			tileWidth = headerInfo[10];
			tileHeight = headerInfo[11];

			byte[] spCount = new byte[1];
			//sprite个数
			System.arraycopy(data, index_0, spCount, 0, spCount.length);
			index_0++;

			// The count is a signed byte; a count of 0 leaves an empty array and skips the loop.
			spriteIds = new int[spCount[0]];

			//读取sprite id
			for (int i = 0; i < spriteIds.length; i++) {
				byte[] tempId = new byte[4];
				System.arraycopy(data, index_0, tempId, 0, tempId.length);
				index_0 += 4;
				spriteIds[i] = readInt(tempId);
			}
			
			//extra id count
			byte[] extraCount = new byte[1];
			System.arraycopy(data, index_0, extraCount, 0, extraCount.length);
			index_0++;

			//长度为extra id count
			extraIds = new int[extraCount[0]];

			//读取extra id
			for (int i = 0; i < extraIds.length; i++) {
				byte[] tempId = new byte[4];
				System.arraycopy(data, index_0, tempId, 0, tempId.length);
				index_0 += 4;
				extraIds[i] = readInt(tempId);
			}

			//读取各图层的信息
			layerFlags = new byte[layerCount][4];
			int[][] layerInfo = new int[layerCount][6];
			for (int i = 0; i < layerCount; i++) {
				byte[] temp = new byte[1];
				System.arraycopy(data, index_0, temp, 0, temp.length);
				index_0 += temp.length;
				// layerInfo copies the four flag bytes from layerFlags and adds the data offset
				// and byte length; flag 0 is later tested for 't', flag 1 picks the storage mode.
				layerInfo[i][0] = layerFlags[i][0] = temp[0];

				temp = new byte[1];
				System.arraycopy(data, index_0, temp, 0, temp.length);
				index_0 += temp.length;
				layerInfo[i][1] = layerFlags[i][1] = temp[0];

				//每个tile id所占的字节数
				temp = new byte[1];
				System.arraycopy(data, index_0, temp, 0, temp.length);
				index_0 += temp.length;
				layerInfo[i][2] = layerFlags[i][2] = temp[0];

				//坐标的存储格式
				temp = new byte[1];
				System.arraycopy(data, index_0, temp, 0, temp.length);
				index_0 += temp.length;
				layerInfo[i][3] = layerFlags[i][3] = temp[0];

				//地图数组所在的偏移
				//2只是short（Java）的长度
				temp = new byte[2];

				System.arraycopy(data, index_0, temp, 0, temp.length);
				index_0 += temp.length;
				// This offset is absolute within data, not relative to index_0.
				layerInfo[i][4] = readShort(temp);

				//数组长度
				temp = new byte[2];
				System.arraycopy(data, index_0, temp, 0, temp.length);
				index_0 += temp.length;
				layerInfo[i][5] = readShort(temp);
			}
			layerTiles = new int[layerCount][];
			//分析所有的layer
			for (int i = 0; i < layerCount; i++) {
				//layerInfo[i][1] 为0 按顺序存储每个tile
				if (layerInfo[i][1] == 0x00) {
					layerTiles[i] = new int[mapHeight * mapWidth];

					int index_1 = layerInfo[i][4];
					//按每个tile id所占的字节数读取
					for (int j = 0; j < mapHeight * mapWidth; j++) {
						byte[] temp = new byte[layerInfo[i][2]];
						System.arraycopy(data, index_1, temp, 0, temp.length);
						index_1 += temp.length;
						switch (layerInfo[i][2]) {
						case 1:
							layerTiles[i][j] = (int) temp[0];
							break;
						case 2:
							// The high byte is sign-extended, so 0xFF 0xFF decodes to -1.
							layerTiles[i][j] = (int) ((temp[0] & 0xff) + (temp[1] << 8));
							break;
						case 4:
							layerTiles[i][j] = (int) ((temp[0] & 0xff) + ((temp[1] & 0xff) << 8)
									+ ((temp[2] & 0xff) << 16) + (temp[3] << 24));
							break;
						}
						//byte范围从-128到127 数值小于-1的 加上256
						if (layerTiles[i][j] < -1) {
							layerTiles[i][j] += 256;
						}
					}
				} else if (layerInfo[i][1] == 0x01) {
					layerTiles[i] = new int[mapHeight * mapWidth];
					byte[] temp = new byte[layerInfo[i][5]];
					System.arraycopy(data, layerInfo[i][4], temp, 0, temp.length);
					// go holds each byte as 0 to 255, so the shifts below combine bytes without
					// sign extension.
					short[] go = new short[temp.length];
					for (int j = 0; j < temp.length; j++) {
						go[j] = temp[j];
						if (go[j] < 0)
							go[j] += 256;
					}
					for (int j = 0; j < layerTiles[i].length; j++) {
						layerTiles[i][j] = -1;
					}
					int index_1 = 0;
					// Record stride is the id bytes plus two coordinates of 1, 2 or 4 bytes for
					// formats 1 to 3, e.g. 2-byte ids with format 2 give 2 + 4 = 6 bytes.
					for (int j = 0; j < go.length; j += layerInfo[i][2]
							+ (1 << layerInfo[i][3])) {

						int id = 0;
						int x = 0;
						int y = 0;

						switch (layerInfo[i][2]) {
						case 1:
							id = (int) go[index_1];
							index_1++;
							break;
						case 2:
							id = (int) (go[index_1] + (go[index_1 + 1] << 8));
							index_1 += 2;
							break;
						case 4:
							id = (int) (go[index_1] + (go[index_1 + 1] << 8)
									+ (go[index_1 + 2] << 16) + (go[index_1 + 3] << 24));
							index_1 += 4;
							break;
						}
						switch (layerInfo[i][3]) {
						case 1:
							x = go[index_1];
							y = go[index_1 + 1];
							index_1 += 2;
							break;
						case 2:
							x = (int) (go[index_1] + (go[index_1 + 1] << 8));
							index_1 += 2;
							y = (int) (go[index_1] + (go[index_1 + 1] << 8));
							index_1 += 2;
							break;
						case 3:
							x = (int) (go[index_1] + (go[index_1 + 1] << 8)
									+ (go[index_1 + 2] << 16) + (go[index_1 + 3] << 24));
							index_1 += 4;
							y = (int) (go[index_1] + (go[index_1 + 1] << 8)
									+ (go[index_1 + 2] << 16) + (go[index_1 + 3] << 24));
							index_1 += 4;
							break;
						}
						// Coordinates are not range-checked here; a later record for the same cell
						// overwrites an earlier one.
						layerTiles[i][y * mapWidth + x] = id;
					}
				} else if (layerInfo[i][1] == 0x02) {
					byte[] temp = new byte[layerInfo[i][5]];
					System.arraycopy(data, layerInfo[i][4], temp, 0, temp.length);
					short[] go = new short[temp.length];
					for (int j = 0; j < temp.length; j++) {
						go[j] = temp[j];
						if (go[j] < 0)
							go[j] += 256;
					}
					layerTiles[i] = new int[go.length
					                        / (layerInfo[i][2] + (1 << layerInfo[i][3])) * 3];
					int index_1 = 0;
					int index_2 = 0;
					for (int j = 0; j < go.length; j += layerInfo[i][2]
							+ (1 << layerInfo[i][3])) {
						switch (layerInfo[i][2]) {
						case 1:
							layerTiles[i][index_2] = go[index_1];
							index_1++;
							break;
						case 2:
							layerTiles[i][index_2] = (int) (go[index_1] + (go[index_1 + 1] << 8));
							index_1 += 2;
							break;
						case 4:
							layerTiles[i][index_2] = (int) (go[index_1] + (go[index_1 + 1] << 8)
									+ (go[index_1 + 2] << 16) + (go[index_1 + 3] << 24));
							index_1 += 4;
							break;
						}
						index_2++;
						switch (layerInfo[i][3]) {
						case 1:
							layerTiles[i][index_2] = go[index_1];
							index_2++;
							layerTiles[i][index_2] = go[index_1 + 1];
							index_2++;
							index_1 += 2;
							break;
						case 2:
							layerTiles[i][index_2] = (int) (go[index_1] + (go[index_1 + 1] << 8));
							index_2++;
							index_1 += 2;
							layerTiles[i][index_2] = (int) (go[index_1] + (go[index_1 + 1] << 8));
							index_2++;
							index_1 += 2;
							break;
						case 3:
							layerTiles[i][index_2] = (int) (go[index_1] + (go[index_1 + 1] << 8)
									+ (go[index_1 + 2] << 16) + (go[index_1 + 3] << 24));
							index_2++;
							index_1 += 4;
							layerTiles[i][index_2] = (int) (go[index_1] + (go[index_1 + 1] << 8)
									+ (go[index_1 + 2] << 16) + (go[index_1 + 3] << 24));
							index_2++;
							index_1 += 4;

							break;
						}
					}
				}
			}
		} catch (IOException ex) {}
		//根据窗口大小 计算横竖tile个数
		tilesX = 240 % tileWidth == 0 ? 240 / tileWidth : 240 / tileWidth + 1;
		tilesY = 320 % tileHeight == 0 ? 320 / tileHeight : 320 / tileHeight + 1;
		//根据layerFlags 计算tileIndices
		tileIndices = collectTileIndices();
		dirty = true;
		//计算无限滚动步长
		scrollStep = ((mapWidth * tileWidth - 240) / (240 / GameCanvas.player.speed));
		if (scrollStep != 0) {
			//计算无限滚动限制点
			wrapLimit = (((mapWidth * tileWidth - 240) / scrollStep) * scrollStep);
		}
		offsetX = 0;
		// Starts at the bottom of the map: 100 rows of 16 px give -(1600 - 320) = -1280, so the
		// first visible row is 80.
		offsetY = -(mapHeight * tileHeight - 320);
		//加载地图图片
		loadResources();
	}

	/**
	 * Must run after the constructor has set the tile sizes and spriteIds; it builds the buffer,
	 * loads one Sprite per id and draws the first frame.
	 */
	private void loadResources() {
		System.out.println(320 + tileHeight);
		//根据屏幕和tile的大小 创建一个图片
		buffer = Image.createImage(240 % tileWidth > 0 ? (240 / tileWidth + 2)
				* tileWidth : (240 / tileWidth + 1) * tileWidth,
				320 % tileHeight > 0 ? (320 / tileHeight + 2) * tileHeight
						: (320 / tileHeight + 1) * tileHeight);
		//图片的绘制工具Graphics
		graphics = buffer.getGraphics();
		//用黑色填充
		graphics.setColor(0);
		// Black stays visible wherever no tile frame is drawn.
		graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		//建立数组
		sprites = new Sprite[spriteIds.length];
		//加载所有sprite
		for (int i = 0; i < sprites.length; i++) {

			//从ID表从找出元数据的ID和图片的ID
			byte[] data = {2,2};
			byte[] table = GameCanvas.readResource("/dbs/"+Integer.toHexString(251658240)+".dbs");
			String[][] str = GameCanvas.parseTable(table,data);
			// The low 24 bits of the sprite id select a table row; column 1 names the sprite
			// sequence file and column 0 the PNG.
			int seqId = Integer.parseInt(str[spriteIds[i]&0x00ffffff][1]);
			int imgId = Integer.parseInt(str[spriteIds[i]&0x00ffffff][0]);
			
			sprites[i] = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(seqId)+ ".sprite"),
					GameCanvas.loadImage("/png/" + GameCanvas.toHex(imgId)+ ".png"));
			
		}
		//更新标志
		dirty = true;
		//开始渲染
		render();
	}

	//渲染
	public final void render() {

		//没图 return
		if (buffer == null || graphics == null) {
			return;
		}

		//tile横坐标第一个
		int minX = -offsetX / tileWidth;
		//tile纵坐标第一个
		int minY = -offsetY / tileHeight;
		// Integer division truncates toward zero, so a positive offsetY needs one more row above:
		// offsetY 5 with 16-px tiles gives 0, then -1. getTile wraps that negative row.
		if (offsetY > 0)
			minY--;
		//横坐标最后一个tile序号+1
		int maxX = minX + tilesX + 1;
		//纵坐标最后一个tile序号+1
		int maxY = minY + tilesY + 1;

		//需要全部重绘
		if (dirty) {
			// A full redraw puts tile (minX, minY) at the buffer origin, which is why scrollX and
			// scrollY are reset to 0 afterwards.
			graphics.setColor(0);
			graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
			int index_0;

			//sprite为null
			if (sprites == null) {
				return;
			}
			//遍历tile
			for (int i = minX; i < maxX && (unbounded || (i < mapWidth && i >= 0)); i++) {
				for (int j = minY; j < maxY && (unbounded || (j < mapHeight && i >= 0)); j++) {
					for (int k = 0; k < tileIndices.length; k++) {
						int id = getTile(i, j, tileIndices[k]);
						index_0 = 0;
						for (int l = 0; l < sprites.length; l++) {
							// Frames are numbered across sprites in order: with frame counts 10
							// and 20, id 15 draws frame 5 of the second sprite. An id past the
							// total draws nothing.
							if (id < index_0 + sprites[l].frameCount) {

								sprites[l].draw(graphics, id - index_0, (i - minX)
										* tileWidth, (j - minY)* tileHeight);
								
								break;
							}
							index_0 += sprites[l].frameCount;
						}
					}
				}
			}
			dirty = false;
			scrollX = 0;
			scrollY = 0;
		}
		//起始tile坐标有变 只补画新露出的行或列
		else if (minX != lastTileX || minY != lastTileY) {
			//滚动横坐标
			if (minX > lastTileX) { 
				// The buffer works as a ring. Scrolling right draws the new column maxX-1 into
				// buffer column scrollX, where the column that left the view had been. This
				// handles a start-tile change of one per call.
				for (int j = minY; j < maxY; j++) {
					// Rows are rotated by scrollY. With 22 visible rows and scrollY 3, the first
					// 19 rows land at buffer rows 3 to 21, and the last 3 wrap to rows 0 to 2.
					if (j < maxY - scrollY) {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(maxX - 1, j, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, scrollX	* tileWidth, (j - minY)	* tileHeight + scrollY * tileHeight);break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					} else {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(maxX - 1, j, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, scrollX* tileWidth, (j - (maxY - scrollY))* tileHeight);break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					}
				}
				// The ring pointer advances only after drawing and wraps at the column count
				// maxX-minX.
				scrollX++;
				if (scrollX >= maxX - minX) {
					scrollX = 0;
				}
			}
			// Scrolling left moves the pointer back before drawing column minX there; swapping the
			// order would overwrite the wrong column.
			if (minX < lastTileX) {
				scrollX--;
				if (scrollX < 0) {
					scrollX = maxX - minX - 1;
				}
				for (int j = minY; j < maxY; j++) {
					if (j < maxY - scrollY) {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(minX, j, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, scrollX* tileWidth, (j - minY)* tileHeight + scrollY* tileHeight);
									break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					} else {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(minX, j, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, scrollX* tileWidth, (j - (maxY - scrollY)) * tileHeight);
									break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					}
				}
			}
			// Rows follow the same ring scheme: new row maxY-1 goes to buffer row scrollY, and
			// columns are rotated by scrollX.
			if (minY > lastTileY) {
				for (int i = minX; i < maxX; i++) {
					if (i < maxX - scrollX) {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(i, maxY - 1, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, (i - minX)* tileWidth + scrollX* tileWidth, scrollY * tileHeight);
									break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					} else {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(i, maxY - 1, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, (i - (maxX - scrollX)) * tileWidth, scrollY * tileHeight);
									break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					}

				}
				scrollY++;
				if (scrollY >= maxY - minY) {
					scrollY = 0;
				}
			}
			// The pointer steps back first, then row minY is drawn in that slot.
			if (minY < lastTileY) {
				scrollY--;
				if (scrollY < 0) {
					scrollY = maxY - minY - 1;
				}
				for (int i = minX; i < maxX; i++) {
					if (i < maxX - scrollX) {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(i, minY, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, (i - minX)
											* tileWidth + scrollX * tileWidth, scrollY
											* tileHeight);
									break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					} else {
						for (int k = 0; k < tileIndices.length; k++) {
							int id = getTile(i, minY, tileIndices[k]);
							int index_0 = 0;
							for (int l = 0; l < sprites.length; l++) {
								if (id < index_0 + sprites[l].frameCount) {
									sprites[l].draw(graphics, id - index_0, (i - (maxX - scrollX)) * tileWidth, scrollY * tileHeight);
									break;
								}
								index_0 += sprites[l].frameCount;
							}
						}
					}
				}
			}
		}
		// The next call compares against these to find exposed tiles.
		lastTileX = minX;
		lastTileY = minY;
	}

	//返回需要使用layerFlags[i][0] == 0x74 't'的图层
	private byte[] collectTileIndices() {
		// Collects the layer numbers whose first flag byte is 't', using Vector and Integer
		// boxing, and returns them as a byte array.
		Vector index = new Vector();
		for (int i = 0; i < layerFlags.length; i++) {
			if (layerFlags[i][0] == 0x74) {
				index.addElement(new Integer(i));
			}
		}
		byte[] ret = new byte[index.size()];
		for (int i = 0; i < index.size(); i++) {
			ret[i] = (byte) (((Integer) index.elementAt(i)).intValue());
		}
		return ret;
	}
	//垂直滚动 
	public final void scrollVertical(int y) {
		// Vertical moves have no bounds; they apply only while verticalScroll is set.
		if (this.verticalScroll)
			offsetY += y;
	}

	//横向滚动 限制在0与-wrapLimit之间
	public final void scrollHorizontal(int x) {
		// Only the current position is checked, so a step can pass the limit: offsetX -2 plus 4
		// gives 2.
		if (x > 0) {
			if (offsetX < 0)
				offsetX += x;
		} else {
			if (offsetX > -wrapLimit)
				offsetX += x;
		}
	}

	//根据图层 横纵坐标 获得图片块的id
	private int getTile(int offsetX, int offsetY, int layer) {
		int res;
		// Columns are clamped into 0 to mapWidth-1.
		if (offsetX < 0)
			offsetX = 0;
		if (offsetX >= mapWidth)
			offsetX = mapWidth - 1;

		if (offsetY < 0)
			//负的纵坐标按18行循环
			offsetY = 17 - Math.abs(offsetY % 18);
		if (offsetY >= mapHeight)
			offsetY = mapHeight - 1;
		// Indexes the layer as a row-major grid of mapWidth columns.
		res = layerTiles[layer][offsetY * mapWidth + offsetX];
		return res;
	}
	//根据byte[] 获取整型
	private static int readInt(byte[] buffer) {
		// Little-endian: bytes 01 02 00 00 give 1 + 512 = 513.
		return buffer[0] & 0xff | (buffer[1] << 8) & 0xffff
				| (buffer[2] << 16) & 0xffffff | buffer[3] << 24;
	}
	//根据byte[] 获取整型
	private static int readShort(byte[] buffer) {
		// Unsigned little-endian 16 bits, in the range 0 to 65535.
		return buffer[0] & 0xff | (buffer[1] << 8) & 0xffff;
	}
}
