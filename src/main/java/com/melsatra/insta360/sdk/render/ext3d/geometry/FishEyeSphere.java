/*
 * Builds a sphere mesh for a Rajawali scene and gives each vertex a texture coordinate in one
 * fisheye image described by a LensVO, so the sphere can be textured with that lens's picture. The
 * constructors store segment counts and flags, then buildMesh lays out rings of vertices, normals
 * and triangle indices. When lens coordinates are on, it also projects each vertex direction
 * through the lens rotation onto the image. Later buildMesh(true) calls, from updateLens or the
 * rotated constructor, keep the existing geometry and replace only the texture-coordinate buffer,
 * so setData must have run first.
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
 * 生成球型Mesh，纹理坐标按鱼眼镜头参数映射
 */

public class FishEyeSphere extends Object3D {
	public static float maxU = Float.MIN_VALUE;
	public static float minU = Float.MAX_VALUE;
	private final float pi = 3.1415927f;

	private float radius;
	private int longitudeSegments;
	private int latitudeSegments;
	private boolean withLensCoords;
	private boolean withColors;
	private LensVO lens;
	private boolean rotated = false;

	public FishEyeSphere(float radius, int latitudeSegments, int longitudeSegments, boolean withLensCoords,
			boolean withColors, LensVO lens) {
		this.lens = lens;
		this.radius = radius;
		// The first count is halved into columns around the axis and the second becomes the number
		// of rings; e.g. (64, 32) gives 32 columns and 32 rings.
		this.longitudeSegments = latitudeSegments / 2;
		this.latitudeSegments = longitudeSegments;
		this.withLensCoords = withLensCoords;
		this.withColors = withColors;
		buildMesh(false);
	}

	public FishEyeSphere(float radius, int latitudeSegments, int longitudeSegments, LensVO lens) {
		this(radius, latitudeSegments, longitudeSegments, true, false, lens);
	}

	public FishEyeSphere(float radius, int latitudeSegments, int longitudeSegments, LensVO lens, boolean rotated) {
		this(radius, latitudeSegments, longitudeSegments, true, false, lens);
		// The first build ran with rotated false; rotated must be set before this rebuild so
		// buildMesh(true) adds the 90-degree X turn to the texture coordinates.
		this.rotated = rotated;
		if (rotated) {
			buildMesh(true);
		}
	}
	
	/**
	 * Null is ignored; any other lens, even an equal one, recomputes every texture coordinate.
	 */
	public void updateLens(LensVO lens){
		if (lens!=null){
			this.lens = lens;
			buildMesh(true);
		}
	}


	protected void buildMesh(boolean update) {
		float[] vertices, texCoords, normals, colors;
		int[] indices;

		int numVertices = (longitudeSegments + 1) * (latitudeSegments + 1);
		// Interior bands need two triangles per cell and the two polar bands one each; e.g. 8
		// columns and 4 rings give 8*2*3*3 = 144 indices.
		int numIndices = (longitudeSegments * 2) * (latitudeSegments - 1) * 3;

		float x, y, z;
		float sinV;

		vertices = new float[numVertices * 3];
		normals = new float[numVertices * 3];
		indices = new int[numIndices];

		int vi = 0, ii = 0;

		float normalLength = 1f / radius;
		System.out.println("lens:" +lens.toString());

		for (int i = 0; i <= latitudeSegments; i++) {
			double lat0 = pi * i / latitudeSegments;
			// Ring 0 has y = -radius and the vertex stores -y, so it sits at the top pole; normals
			// are the position divided by radius, a unit outward vector.
			y = -radius * (float) Math.cos(lat0);
			sinV = radius * (float) Math.sin(lat0);

			for (int j = 0; j <= longitudeSegments; j++) {
				double lng0 = 2 * pi * j / longitudeSegments;
				x = (float) Math.cos(lng0) * sinV;
				z = (float) Math.sin(lng0) * sinV;

				normals[vi] = x * normalLength;
				vertices[vi++] = x;
				normals[vi] = -y * normalLength;
				vertices[vi++] = -y;
				normals[vi] = z * normalLength;
				vertices[vi++] = z;

				if (j > 0 && i > 0) {
					int a = (longitudeSegments + 1) * i + j;
					int b = (longitudeSegments + 1) * i + j - 1;
					int c = (longitudeSegments + 1) * (i - 1) + j - 1;
					int d = (longitudeSegments + 1) * (i - 1) + j;

					// the first and last rings are closed with single triangles
					if (i == latitudeSegments) {
						// In the last band the ring collapses to the pole, so a and b coincide and
						// one triangle a, c, d covers the cell; in the first band c and d coincide
						// and a, b, c is used.
						indices[ii++] = a;
						indices[ii++] = c;
						indices[ii++] = d;
					} else if (i ==1){
						indices[ii++] = a;
						indices[ii++] = b;
						indices[ii++] = c;
					}else {
						indices[ii++] = a;
						indices[ii++] = b;
						indices[ii++] = c;
						indices[ii++] = a;
						indices[ii++] = c;
						indices[ii++] = d;
					}
				}
			}
		}

		texCoords = null;
		if (withLensCoords) {
			texCoords = new float[(latitudeSegments + 1) * (longitudeSegments + 1) * 2];
			int ti = 0;
			Matrix4 rotation = new Matrix4();
			if (rotated){
				rotation.rotate(Vector3.X, 90);
			}
			// Turns each direction into the lens frame with a fixed -90 degree Y turn and the lens
			// pitch, yaw and roll negated; rotated adds a 90-degree X turn to the chain.
			rotation.rotate(Vector3.Y, -90);
			rotation.rotate(Vector3.Y, -lens.pitchAngle);
			rotation.rotate(Vector3.Z,-lens.yawAngle);
			rotation.rotate(Vector3.X, -lens.rollAngle);
			
			for (int i = 0; i <= latitudeSegments; i++) {
				double lat0 = (double) i / latitudeSegments * pi;
				double cosLat = Math.cos(lat0);
				double sinLat = Math.sin(lat0);

				for (int j = 0; j <= longitudeSegments; j++) {
					double lng0 = (double) j / longitudeSegments * 2 * pi;
					double px = Math.cos(lng0) * sinLat;
					double py = Math.sin(lng0) * sinLat;

					// Unit direction with its pole on z, unlike the vertex layout, which has its
					// pole on y.
					Vector3 point = new Vector3(px, py, cosLat);

					rotation.rotateVector(point);

					// project the rotated direction onto the fisheye image
					double lat = Math.atan2(Math.sqrt(point.x * point.x + point.y * point.y), point.z);
					double lng = Math.atan2(point.y, point.x);
					// The image distance scales so a direction at half of horizontalAngle lands
					// exactly on the circle of radius centerR around (centerX, centerY); dividing
					// by originWidth and originHeight turns pixels into 0..1 coordinates.
					double radiusLength = PanoMath.calHeight(lat / Math.PI * 180) / PanoMath.calHeight(lens.horizontalAngle / 2) * lens.centerR;
					texCoords[ti++] = (float) (Math.cos(lng) * radiusLength + lens.centerX) / lens.originWidth;
					texCoords[ti++] = (float) (radiusLength * Math.sin(lng) + lens.centerY) / lens.originHeight;
				}
			}
		}
		colors = null;
		if (withColors) {
			// Opaque red, one RGBA value per vertex.
			int len = numVertices * 4;
			colors = new float[len];
			for (int i = 0; i < len; i += 4) {
				colors[i] = 1;
				colors[i + 1] = 0;
				colors[i + 2] = 0;
				colors[i + 3] = 1;
			}
		}
		if (update) {
			// Vertex count and order are unchanged, so the new texture coordinates overwrite the
			// existing buffer from offset 0.
			FloatBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			tb.put(texCoords);
			mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), tb, 0);
		} else {
			setData(vertices, normals, texCoords, colors, indices, true);
		}
	}
}
