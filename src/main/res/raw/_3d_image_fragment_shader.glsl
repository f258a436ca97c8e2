precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform int index;
varying vec2 vTextureCoord;

// left/right stereo: eye 0 shows the left half, eye 1 the right half
void main() {
    vec2 uv = vec2((vTextureCoord.x + float(index)) * 0.5, vTextureCoord.y);
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
