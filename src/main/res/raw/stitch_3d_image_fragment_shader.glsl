precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform int uIndex;
uniform float uBlendAngle;
varying vec2 vTextureCoord;
varying vec2 vSecondTextureCoord;

// one lens per sphere: uIndex 0 takes the first UV set, 1 the second
void main() {
    vec2 uv = uIndex == 0 ? vTextureCoord : vSecondTextureCoord;
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
