precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
varying vec2 vSecondTextureCoord;
varying vec2 vAlpha;

// two lenses' samples weighted by the per-vertex blend pair
void main() {
    vec4 a = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
    vec4 b = texture2D(uTexture, (uTextureMatrix * vec4(vSecondTextureCoord, 0.0, 1.0)).xy);
    gl_FragColor = a * vAlpha.x + b * vAlpha.y;
}
