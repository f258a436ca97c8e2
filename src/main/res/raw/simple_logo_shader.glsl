precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform int uFrameCounter;
uniform int uHorizontalMirrorImage;
uniform int uTest;
varying vec2 vTextureCoord;

void main() {
    vec2 uv = uHorizontalMirrorImage == 1 ? vec2(1.0 - vTextureCoord.x, vTextureCoord.y) : vTextureCoord;
    vec4 c = texture2D(uTexture, uv);
    gl_FragColor = vec4(c.rgb, c.a * uAlpha);
}
