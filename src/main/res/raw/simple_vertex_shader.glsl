uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
attribute vec2 aSecondTextureCoord;
varying vec2 vTextureCoord;
varying vec2 vSecondTextureCoord;
varying vec3 vPosition;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = aTextureCoord;
    vSecondTextureCoord = aSecondTextureCoord;
    vPosition = aPosition.xyz;
}
