/*
 * Builds a flat grid mesh whose texture coordinates sample a fisheye image, unrolling the part of
 * the lens view set by horizontalAngleUsed onto a rectangle. The height covers 180 degrees of
 * latitude and the width covers the used horizontal angle at the same scale. The constructor
 * derives the width and calls buildMesh, which fills vertices, normals, texture coordinates,
 * indices and colours and passes them to setData. updateLens later recomputes the width and
 * rebuilds, replacing the vertex and texture buffers in the existing geometry.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.sdk.render.util.PanoMath;
import com.melsatra.insta360.sdk.render.vo.LensVO;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * 生成平面Mesh，纹理坐标按鱼眼镜头参数映射
 */

public class FishEyeStitchPlane extends Object3D {
	private final float pi = 3.1415927f;

	protected float width;
	protected float height;
	protected int widthSegments;
	protected int heightSegments;
	protected int layer;
	private LensVO lens;

	private boolean withTexCoords;
	private boolean withColors;
	private Vector3.Axis axis;

	public FishEyeStitchPlane(LensVO lens, float height, int widthSegments, int heightSegments, Vector3.Axis axis, boolean withTexCoords, boolean withColors, int layer, boolean ifHardWare) {
		this.lens = lens;
		// Same units per degree as the height spread over 180 degrees; e.g. horizontalAngleUsed
		// 200 and height 2 give a width of about 2.22.
		this.width = this.lens.horizontalAngleUsed / 180f * height;
		this.height = height;
		this.widthSegments = widthSegments;
		this.heightSegments = heightSegments;
		this.axis = axis;
		this.withTexCoords = withTexCoords;
		this.withColors = withColors;
		this.layer = layer;
		buildMesh(false);
	}

	public FishEyeStitchPlane(LensVO lens, int height, int widthSegments, int heightSegments) {
		this(lens, height, widthSegments, heightSegments, Vector3.Axis.Z, true, true, 1, false);
	}

	public void updateLens(LensVO lens) {
		// Skips null and equal lenses; the width follows the new angle, so both vertex and texture
		// buffers are rebuilt.
		if (this.lens != null && lens != null && !this.lens.equals(lens)) {
			this.lens = lens;
			this.width = this.lens.horizontalAngleUsed / 180f * height;
			buildMesh(true);
		}
	}

	private void buildMesh(boolean update) {
		float[] vertices, normals, texCoords, colors;
		int[] indices;
		int numVertices = (widthSegments + 1) * (heightSegments + 1);
		int numIndices = widthSegments * heightSegments * 6;
		vertices = new float[numVertices * 3];
		normals = new float[numVertices * 3];
		texCoords = null;
		if (withTexCoords) {
			texCoords = new float[numVertices * 2];
		}

		indices = new int[numIndices];
		colors = null;
		if (withColors) {
			colors = new float[numVertices * 4];
		}

		float x, y;
		int vi = 0, ti = 0;

		System.out.println("lens=" + lens.toString());

		for (int i = 0; i <= widthSegments; i++) {
			for (int j = 0; j <= heightSegments; j++) {
				// Vertices are stored column by column at index i*(heightSegments+1)+j, the layout
				// the index loop below relies on.
				float u = (float) i / widthSegments;
				float v = (float) j / heightSegments;
				x = (u - 0.5f) * width;
				y = (v - 0.5f) * height;

				// The axis picks the plane the grid lies in and its normal; for Y the grid's
				// second coordinate goes into z.
				if (axis == Vector3.Axis.X) {
					vertices[vi] = 0;
					vertices[vi + 1] = x;
					vertices[vi + 2] = y;
				} else if (axis == Vector3.Axis.Y) {
					vertices[vi] = x;
					vertices[vi + 1] = 0;
					vertices[vi + 2] = y;
				} else if (axis == Vector3.Axis.Z) {
					vertices[vi] = x;
					vertices[vi + 1] = y;
					vertices[vi + 2] = 0;
				}

				if (withTexCoords) {
					// Turns each direction into the lens frame with a fixed -90 degree Y turn and
					// the lens pitch, yaw and roll negated; it depends only on the lens, so it is
					// the same for every vertex.
					Matrix4 rotation_2 = new Matrix4();
					rotation_2.rotate(Vector3.Y, -90);
					rotation_2.rotate(Vector3.Y, -lens.pitchAngle);
					rotation_2.rotate(Vector3.Z,-lens.yawAngle);
					rotation_2.rotate(Vector3.X, -lens.rollAngle);
					
					
					// Row j maps to latitude 0..pi with z = -cos(lat), so the first row points
					// along -z.
					double lat = (double) j / heightSegments * pi;
					double target_z = -Math.cos(lat);
					double ratio = Math.sin(lat);
					double x_all_y = ratio;
					// the plane spans horizontalAngleUsed degrees centred on the lens axis
					double start = pi * (360 - lens.horizontalAngleUsed) / 2 / 180;
					// Columns run from start plus the used angle down to start, so the span is
					// centred on 180 degrees; e.g. 180 used gives longitudes from 270 down to 90
					// degrees.
					double addition = pi * lens.horizontalAngleUsed / 180 * (1.0 - (double) i / widthSegments);
					double lng = start + addition;
					double target_x = x_all_y * Math.cos(lng);
					double target_y = x_all_y * Math.sin(lng);
					Vector3 point_2 = new Vector3(target_x, target_y, target_z);

					rotation_2.rotateVector(point_2);

					// The polar angle is capped 10 degrees past half the used angle, so samples
					// beyond the lens edge stop moving outward; e.g. 200 used caps at 110 degrees.
					double lat_2 = Math.min(Math.atan2(Math.sqrt(point_2.x * point_2.x + point_2.y * point_2.y), point_2.z), Math.toRadians(lens.horizontalAngleUsed / 2 + 10));
					double lng_2 = Math.atan2(point_2.y, point_2.x);
					// A polar angle of half of horizontalAngle maps to exactly centerR pixels from
					// (centerX, centerY), then both axes are divided into 0..1 coordinates.
					double radiusLength = PanoMath.calHeight(lat_2 / Math.PI * 180) / PanoMath.calHeight(lens.horizontalAngle / 2) * lens.centerR;
					
					texCoords[ti++] = (float) (Math.cos(lng_2) * radiusLength + lens.centerX) / lens.originWidth;
					texCoords[ti++] = (float) (radiusLength * Math.sin(lng_2) + lens.centerY) / lens.originHeight;

				}

				normals[vi] = axis == Vector3.Axis.X ? 1 : 0;
				normals[vi + 1] = axis == Vector3.Axis.Y ? 1 : 0;
				normals[vi + 2] = axis == Vector3.Axis.Z ? 1 : 0;
				vi += 3;
			}
		}

		int rl = heightSegments + 1;
		int ii = 0;
		for (int i = 0; i < widthSegments; i++) {
			for (int j = 0; j < heightSegments; j++) {
				int _i = i * rl + j;
				int _ii = (i + 1) * rl + j;
				int _j = _i + 1;
				int _jj = _ii + 1;
				// Only the Y layout, (x, 0, y), gives a grid whose natural winding faces -Y, so
				// its order is reversed to keep the front face on the +Y normal; the X and Z grids
				// already face their normals.
				if (axis != Vector3.Axis.X && axis != Vector3.Axis.Z) {
					indices[ii++] = _ii;
					indices[ii++] = _i;
					indices[ii++] = _jj;
					indices[ii++] = _jj;
					indices[ii++] = _i;
					indices[ii++] = _j;
				} else {
					indices[ii++] = _ii;
					indices[ii++] = _jj;
					indices[ii++] = _i;
					indices[ii++] = _jj;
					indices[ii++] = _j;
					indices[ii++] = _i;
				}
			}
		}

		// Opaque white, one RGBA value per vertex.
		if (withColors) {
			int len = numVertices * 4;
			for (int i = 0; i < len; i += 4) {
				colors[i] = 1;
				colors[i + 1] = 1;
				colors[i + 2] = 1;
				colors[i + 3] = 1;
			}
		}

		if (update) {
			// Positions change with the width, so both buffers are replaced; normals, colours and
			// indices stay as first set.
			FloatBuffer texBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texBuffer.put(texCoords);
			mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), texBuffer, 0);

			FloatBuffer vertBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertBuffer.put(vertices);
			mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), vertBuffer, 0);
		} else {
			setData(vertices, normals, texCoords, colors, indices, true);
		}
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

}
