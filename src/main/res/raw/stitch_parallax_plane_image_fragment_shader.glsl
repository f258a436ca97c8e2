precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform float uClipAngle;
uniform mat4 uRotMat;
varying vec2 vTextureCoord;

void main() {
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
}
